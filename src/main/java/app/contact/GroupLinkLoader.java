/*
 * Loads the candidate links for a GroupLinkPanel. run, on a background thread, lists the contacts
 * or groups that can be linked, leaving out the item itself. It marks those already linked with
 * the stored link id and type, then sorts them. runSwingUpdate turns them into check items,
 * checked when linked, and restores the cursor that loadGroups set to wait.
 */
package app.contact;

import com.uvc.data.ContactInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.check.CheckItem;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import model.store.ContactLinkQuery;

class GroupLinkLoader implements BackgroundTask
{

    GroupLinkLoader(GroupLinkPanel grouplinkpanel)
    {
        owner = grouplinkpanel;
        links = new ArrayList();
    }

    public void run()
    {
        // The item's own code is left out so it cannot be linked to itself.
        ContactInfoData acontactinfodata[] = owner.application.getAddressBookModule().getContacts(owner.userCode, -1, !owner.forContact);
        for(int i = 0; i < acontactinfodata.length; i++)
            if(owner.contactId != acontactinfodata[i].getCode())
                links.add(new LinkEntry(0, acontactinfodata[i].getCode(), acontactinfodata[i].toString(), 0));

        // The second argument is 1 when the panel lists the contacts of a group and 0 otherwise.
        ResultSetInterface resultsetinterface = (new ContactLinkQuery(0, !owner.forContact ? 0 : 1, 0, owner.contactId, owner.userCode, owner.application)).execute();
        if(resultsetinterface != null)
        {
            while(resultsetinterface.moveNext()) 
            {
                try
                {
                    // Column 0 is the link id, 1 the code of the other side and 2 the link type; a
                    // row whose code matches no entry is ignored.
                    int j = resultsetinterface.getLong(0);
                    int k = resultsetinterface.getLong(1);
                    short linkType = resultsetinterface.getShort(2);
                    Iterator iterator = links.iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        LinkEntry entry = (LinkEntry)iterator.next();
                        if(entry.code != k)
                            continue;
                        entry.linkId = j;
                        entry.linkType = linkType;
                        break;
                    } while(true);
                }
                catch(Throwable throwable)
                {
                    // A bad row is logged and skipped so the remaining rows still load.
                    UVCLogger.log(throwable, "SelectContactLinks: " + throwable, false);
                }
            }
            resultsetinterface.close();
        }
        Collections.sort(links);
    }

    public void runSwingUpdate()
    {
        owner.links = new CheckItem[links.size()];
        for(int i = 0; i < owner.links.length; i++)
        {
            owner.links[i] = new CheckItem(((LinkEntry)links.get(i)).toString(), links.get(i));
            // This initial check state, linkType > 0, is the baseline that hasChanges and
            // saveLinks compare against.
            owner.links[i].setChecked(((LinkEntry)links.get(i)).linkType > 0);
        }

        owner.list.setListData(owner.links);
        SwingPluggableExtensions.configureList(owner.list);
        owner.setCursor(null);
    }

    final GroupLinkPanel owner;
    ArrayList links;
}
