/*
 * Shows a checkable list of the groups a contact can join, or of the contacts in a group when
 * forContact is true. Changed check marks are written back as link records. GroupLinkLoader fills
 * links and the list in the background, and hasChanges and saveLinks compare each item's check
 * state with its stored link type.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.ContainerPanel;
import com.uvc.gui.TitledHeader;
import com.uvc.gui.check.CheckItem;
import com.uvc.gui.list.CheckList;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.paint.BorderUtils;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JScrollPane;

import model.ContactGroupLink;
import model.store.ContactLinkQuery;

public class GroupLinkPanel extends ContainerPanel
{

    public GroupLinkPanel(ContactModulePanel contactmodulepanel, int contactId, int userCode, boolean forContact, String name, AbstractApplication abstractapplication)
    {
        this.forContact = forContact;
        owner = contactmodulepanel;
        application = abstractapplication;
        this.contactId = contactId;
        this.userCode = userCode;
        pool = application.getGlobalPool();
        // The scroll pane must exist before the border and header are applied to it.
        buildUi();
        BorderUtils.applyBorder(scrollPane, true, false, true, false, null, 130);
        TitledHeader header = new TitledHeader(false, null, LocaleUtils.getString("Resources/Contact/LocaleInfo", forContact ? "The_following_list_shows_all_contacts_linked_to_this_group:" : "You_can_link_this_contact_to_the_following_groups:"));
        header.attachTo(scrollPane);
        loadGroups();
    }

    private void loadGroups()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        application.getThreadPool().invokeInBackground(new GroupLinkLoader(this));
    }

    private void buildUi()
    {
        scrollPane = new JScrollPane();
        list = new CheckList(false);
        setLayout(new BorderLayout());
        scrollPane.setPreferredSize(new Dimension(500, 200));
        scrollPane.setViewportView(list);
        add(scrollPane, "Center");
    }

    /**
     * An item has changed when its checked state disagrees with linkType > 0 as loaded or saved.
     */
    public boolean hasChanges()
    {
        // links is null until GroupLinkLoader.runSwingUpdate has run, so this needs the load to
        // have finished.
        for(int i = 0; i < links.length; i++)
            if(((LinkEntry)links[i].getValue()).linkType > 0 ^ links[i].isChecked())
                return true;

        return false;
    }

    public boolean saveLinks()
    {
        boolean queried = false;
        for(int i = 0; i < links.length; i++)
        {
            LinkEntry entry = (LinkEntry)links[i].getValue();
            if(entry.linkType > 0 ^ links[i].isChecked())
            {
                boolean checked = links[i].isChecked();
                // An unchecked item without a stored link id needs no query.
                if(entry.linkId != 0 || checked)
                {
                    queried = true;
                    ContactGroupLink contactgrouplink;
                    // Contact code and group code swap places with forContact: on a group panel
                    // the entry is the contact and contactId the group.
                    if(!forContact)
                        contactgrouplink = new ContactGroupLink(checked ? 2 : 0, entry.linkId, contactId, entry.code);
                    else
                        contactgrouplink = new ContactGroupLink(checked ? 2 : 0, entry.linkId, entry.code, contactId);
                    // Operation 0 creates a link and keeps its new id, while an existing link gets
                    // operation 2 when unchecked and 1 when checked. For example, checking an
                    // unlinked entry sends type 2 with id 0 and stores the returned id, then sets
                    // linkType to 2, so hasChanges turns false.
                    if(entry.linkId == 0)
                    {
                        ContactLinkQuery.execute(pool, 0, 0, contactgrouplink, userCode);
                        entry.linkId = contactgrouplink.id;
                    } else
                    if(!checked)
                        ContactLinkQuery.execute(pool, 2, 0, contactgrouplink, userCode);
                    else
                        ContactLinkQuery.execute(pool, 1, 0, contactgrouplink, userCode);
                    entry.linkType = contactgrouplink.linkType;
                    // The module panel is told of each added or removed link so its view follows.
                    if(checked)
                        owner.updateCategory(contactgrouplink, userCode);
                    else
                        owner.removeContactLink(contactgrouplink.contactCode, contactgrouplink.groupCode, userCode);
                }
            }
        }

        return queried;
    }

    CheckItem links[];
    private JScrollPane scrollPane;
    JList list;
    private ContactModulePanel owner;
    private GlobalPoolInterface pool;
    AbstractApplication application;
    boolean forContact;
    int contactId;
    int userCode;
}
