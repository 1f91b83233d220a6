/*
 * Prepares a contact detail panel in two phases. run loads the contact, and its attachments unless
 * tableRef is 1, off the Swing thread. runSwingUpdate then builds the components, tabs and shared
 * mailing-address listener, and sets which buttons are enabled. It finishes with custom fields,
 * the follow-up label and the window position, and relies on data run loaded, such as the email
 * addresses given to the journal panel.
 */
package app.contact;

import com.uvc.gui.ActionFactory;
import com.uvc.gui.BackgroundTask;
import com.uvc.ui.FieldLabel;

import model.LinkedItemLoader;

class ContactPanelInitializer implements BackgroundTask
{

    ContactPanelInitializer(ContactDetailPanel contactdetailpanel)
    {
        owner = contactdetailpanel;
    }

    public void run()
    {
        owner.contactHolder.loadContact(owner.contactInfo.code, owner.contactInfo.userCode);
        if(owner.contactInfo.tableRef != 1)
            owner.attachments.load(owner.contactInfo.code, owner.contactInfo.userCode, 0);
    }

    public void runSwingUpdate()
    {
        owner.initComponents();
        owner.categoryPanel.setVisible(false);
        owner.categoryBoxPanel.setVisible(false);
        ((FieldLabel)owner.categoryPrefixLabel).setLocalizedText("Resources/MainPackage/LocaleInfo", "Linked_Categories:");
        owner.categoryLink.setActionCommand("CategoryAction");
        owner.categoryLink.addActionListener(owner);
        owner.followUpEditButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Edit", "FollowUpAction", owner));
        owner.mainPanel = new ContactEditPanel(owner, owner.parentFrame);
        owner.homePanel = new PhonePanel(owner);
        owner.businessPanel = new ContactInfoPanel(owner);
        owner.personalPanel = new PhoneFieldsPanel(owner);
        owner.otherPanel = new OtherDetailsPanel(owner);
        // One listener is registered on the three address panels, so raising the mailing flag on
        // one clears it on the other two.
        MailingAddressListener mailingaddresslistener = new MailingAddressListener(this);
        owner.otherPanel.addPropertyChangeListener(mailingaddresslistener);
        owner.homePanel.addPropertyChangeListener(mailingaddresslistener);
        owner.businessPanel.addPropertyChangeListener(mailingaddresslistener);
        owner.buildMenusAndToolbars();
        // Delete is off for tableRef 1, read-only panels and unsaved contacts with code 0.
        if(owner.contactInfo.tableRef == 1 || owner.readOnly || owner.contactInfo.code == 0)
        {
            owner.deleteButton.setEnabled(false);
            owner.deleteToolbarButton.setEnabled(false);
        }
        // Print, preview, export and the other actions need a saved contact that is not tableRef
        // 1; save-and-new stays on for a new contact but not for tableRef 1.
        if(owner.contactInfo.tableRef == 1 || owner.contactInfo.code == 0)
        {
            owner.printButton.setEnabled(false);
            owner.previewButton.setEnabled(false);
            owner.printToolbarButton.setEnabled(false);
            owner.setActionsEnabled(false, owner.readOnly);
            owner.exportButton.setEnabled(false);
            if(owner.contactInfo.tableRef == 1)
                owner.saveNewButton.setEnabled(false);
        }
        // A read-only panel or a new contact turns off plain save; read-only also turns off the
        // three other save buttons.
        if(owner.readOnly || owner.contactInfo.code == 0)
        {
            owner.saveButton.setEnabled(false);
            owner.setActionsEnabled(false, owner.readOnly);
            if(owner.readOnly)
            {
                owner.saveNewButton.setEnabled(false);
                owner.saveCloseButton.setEnabled(false);
                owner.saveToolbarButton.setEnabled(false);
            }
        }
        // Forwarding and export are also off in a sandbox-restricted application.
        if(owner.application.isSandboxRestricted())
        {
            owner.forwardButton.setEnabled(false);
            owner.exportButton.setEnabled(false);
        }
        // AddUpdateTask reads newContact to decide on the space check and the initial follow-up.
        if(owner.contactInfo.code == 0)
            owner.newContact = true;
        // The five fixed tabs come first, in this order, before the journal, plug-in and
        // custom-field tabs.
        owner.tabbedPane.addTab(owner.contactBundle.getString("General"), owner.mainPanel);
        owner.tabbedPane.addTab(owner.contactBundle.getString("Home_Tab"), owner.homePanel);
        owner.tabbedPane.addTab(owner.contactBundle.getString("Business_Tab"), owner.businessPanel);
        owner.tabbedPane.addTab(owner.contactBundle.getString("Personal/Mobile"), owner.personalPanel);
        owner.tabbedPane.addTab(owner.contactBundle.getString("Other"), owner.otherPanel);
        // The journal panel is built for every saved contact that is not tableRef 1, but its tab
        // and menu items are added only for a GOLD1 user.
        if(owner.contactInfo.tableRef != 1 && owner.contactInfo.code != 0)
        {
            owner.nextPanel = new EmailToolBar(owner.parentFrame, owner, owner.contactInfo.code, owner.contactInfo.userCode, owner.contactInfo.firstName + ' ' + owner.contactInfo.lastName, owner.contactNotes.email, owner.contactMeta.email, owner.contactDetails.email, owner.application);
            if(owner.application.getUserPreferenceData().isGoldUser("GOLD1", false, null, null))
            {
                owner.tabbedPane.addTab(owner.contactBundle.getString("Journal_Activities"), owner.nextPanel);
                owner.nextPanel.addMenuItems(owner.menuGroup);
            }
        }
        // Each non-null plug-in panel is initialised before it is added as a tab under its own
        // title.
        for(int i = 0; i < owner.pluggablePanels.length; i++)
            if(owner.pluggablePanels[i] != null)
            {
                owner.pluggablePanels[i].initialize(owner.parentFrame, owner);
                String s = owner.pluggablePanels[i].getTitle();
                owner.tabbedPane.addTab(s, null, owner.pluggablePanels[i].getPanel());
            }

        owner.refreshPanels();
        // Custom fields load into the tabbed pane only with a contact path, outside tableRef 1 and
        // for a GOLD1 user.
        if(owner.contactPath != null && owner.contactInfo.tableRef != 1 && owner.application.getUserPreferenceData().isGoldUser("GOLD1", false, null, null))
        {
            owner.customFields = new LinkedItemLoader(owner.tabbedPane);
            owner.customFields.load(owner.contactPath, owner.contactInfo.customFieldValues);
        }
        owner.refreshFollowUpLabel();
        // The window is placed after all tabs exist, using the follow-up panel's height.
        owner.parentInterface.setupWindowLocation(true, owner.followUpPanel.getHeight());
        owner.mainPanel.applyAttachmentsState(owner.contactInfo.tableRef != 1);
    }

    final ContactDetailPanel owner;
}
