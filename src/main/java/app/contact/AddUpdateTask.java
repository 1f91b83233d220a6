/*
 * Saves a contact from the detail panel in two phases. run, started through the thread pool by
 * ContactActionHandler, commits attachments, checks space for a new contact, and saves the
 * contact. It then saves its group link, plug-in panels, attachments, photo and initial follow-up.
 * runSwingUpdate hides the busy pane and either reports failure or closes or reopens the window,
 * refreshes the user name or contact list, adds a birthday event and may offer an email
 * invitation. The two methods share state only through the fields run sets and runSwingUpdate
 * reads, so runSwingUpdate must follow run.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.MainApplication;
import com.uvc.gui.BackgroundTask;
import com.uvc.ui.DialogUtils;

import java.util.Calendar;

import javax.swing.JComponent;

import model.ContactGroupLink;
import model.ReminderSetting;
import model.RepeatRule;
import model.store.ContactImageStore;
import model.store.ContactLinkQuery;
import model.store.FollowUpStore;

class AddUpdateTask implements BackgroundTask
{

    /**
     * mode is the action passed by ContactActionHandler (0, 1 or 3) and decides what
     * runSwingUpdate does to the window; the result fields start as not added, no error and no
     * link.
     */
    AddUpdateTask(ContactActionHandler contactactionhandler, JComponent jcomponent, int i)
    {
        parentHandler = contactactionhandler;
        busyComponent = jcomponent;
        mode = i;
        succeeded = true;
        errorMessage = null;
        added = false;
        newLink = null;
    }

    public void run()
    {
        // The first attachment commit, with false, happens before the contact is saved; if it
        // fails, succeeded turns false and runSwingUpdate shows no error dialog at all.
        if(!parentHandler.owner.attachments.commit(false))
        {
            succeeded = false;
            return;
        }
        // Only new contacts are checked for space; on failure the method returns with added still
        // false, so runSwingUpdate reports the error.
        if(parentHandler.owner.newContact && !parentHandler.owner.application.getUserPreferenceData().checkAvailableSpace(4, parentHandler.owner.contactInfo.userCode, true, false))
        {
            // While disconnected the message stays null, and runSwingUpdate falls back to the
            // generic failure text.
            if(!parentHandler.owner.globalPool.isDisconnected())
                errorMessage = parentHandler.owner.mainBundle.getString("AccountMaintenaceAvailableResourceWarning");
            return;
        }
        if(ContactDataQuery.saveContact(parentHandler.owner.globalPool, parentHandler.owner.contactHolder, parentHandler.owner.newContact))
        {
            added = true;
            // contactInfo.code is read after saveContact, and a code of 0 skips creating the link.
            if(parentHandler.owner.mainPanel.isCreateLinkSelected() && parentHandler.owner.contactInfo.code != 0)
            {
                // Link type 2 with id 0 are the values GroupLinkPanel uses for a checked link that
                // does not exist yet, and operation 0 of ContactLinkQuery.execute creates it;
                // runSwingUpdate passes newLink on to the contact list.
                newLink = new ContactGroupLink(2, 0, parentHandler.owner.contactInfo.code, parentHandler.owner.creationMode);
                ContactLinkQuery.execute(parentHandler.owner.globalPool, 0, 0, newLink, parentHandler.owner.contactInfo.userCode);
            }
            // Null slots in pluggablePanels are skipped, as in ContactPanelInitializer.
            for(int i = 0; i < parentHandler.owner.pluggablePanels.length; i++)
                if(parentHandler.owner.pluggablePanels[i] != null)
                    parentHandler.owner.pluggablePanels[i].doOk(true);

            // The attachments get the saved contact's code before this second commit with true,
            // which is why attachments are committed twice.
            parentHandler.owner.attachments.setContactId(parentHandler.owner.contactInfo.code);
            parentHandler.owner.attachments.commit(true);
            // The image store needs the same code and user before savePhoto decides whether
            // ContactImageStore.save runs.
            parentHandler.owner.contactStore.contactId = parentHandler.owner.contactInfo.code;
            parentHandler.owner.contactStore.userCode = parentHandler.owner.contactInfo.userCode;
            if(parentHandler.owner.mainPanel.savePhoto(parentHandler.owner.contactStore))
                ContactImageStore.save(parentHandler.owner.globalPool, parentHandler.owner.contactStore);
            // An initial follow-up is written only for a new contact with a non-zero status, using
            // the holder that LinkRefreshTask may have filled.
            if(parentHandler.owner.newContact && parentHandler.owner.contactHolder.status != 0)
                FollowUpStore.insert(parentHandler.owner.globalPool, 1, 0, 0, parentHandler.owner.contactInfo.code, parentHandler.owner.contactHolder.status, parentHandler.owner.contactHolder.lastSyncDate, parentHandler.owner.contactHolder.notes, parentHandler.owner.followUpHolder, parentHandler.owner.contactInfo.userCode);
        }
    }

    public void runSwingUpdate()
    {
        busyComponent.setVisible(false);
        // Nothing more happens unless the save succeeded: with succeeded false the attachment
        // commit already failed and no dialog is shown; otherwise the space message or the generic
        // text is shown.
        if(!added)
        {
            if(succeeded)
            {
                if(errorMessage == null)
                    errorMessage = parentHandler.owner.mainBundle.getString("Add/Update_Failed");
                DialogUtils.showMessage(parentHandler.owner, errorMessage, parentHandler.owner.mainBundle.getString("Error"), 0, true);
            }
            return;
        }
        // Mode 1 closes; mode 3 closes and opens a new contact of the same type and categories;
        // other modes leave the panel open.
        if(mode == 1)
            parentHandler.owner.parentInterface.doClose(false);
        else
        if(mode == 3)
        {
            parentHandler.owner.parentInterface.doClose(false);
            if(parentHandler.owner.contactLink != null)
                parentHandler.owner.contactLink.openContactWindow(null, parentHandler.owner.contactInfo.recordType, parentHandler.owner.contactInfo.categoryLinks, false, true);
        }
        // The close callback, the list or user-name refresh, the birthday event and the invitation
        // offer run for every mode once the contact is saved.
        if(parentHandler.owner.closeCallback != null)
            parentHandler.owner.closeCallback.run();
        // tableRef 1 updates the user's own name in the application instead of the contact list.
        if(parentHandler.owner.contactInfo.tableRef == 1)
            ((MainApplication)parentHandler.owner.application).updateUserName(parentHandler.owner.contactInfo.userCode, parentHandler.owner.contactInfo.firstName, parentHandler.owner.contactInfo.lastName, true);
        else
        if(parentHandler.owner.contactLink != null)
            parentHandler.owner.contactLink.applyContactChange(parentHandler.owner.buildContactRecord(parentHandler.owner.contactLink.getNameDisplayMode()), parentHandler.owner.newContact, newLink, true, true);
        // Each save with a birthday set adds a repeating calendar event starting on that date,
        // with one reminder, titled with the first and last name.
        Calendar calendar = parentHandler.owner.otherPanel.getBirthday();
        if(calendar != null)
        {
            RepeatRule rule = new RepeatRule();
            ReminderSetting reminder = new ReminderSetting();
            reminder.unit = 4;
            reminder.amount = 1;
            rule.frequency = 1;
            rule.startDate = calendar.getTime();
            rule.enabled = true;
            ((MainApplication)parentHandler.owner.application).addCalendarEvent(1, parentHandler.owner.contactInfo.userCode, parentHandler.owner.contactInfo.code, parentHandler.owner.contactInfo.firstName + ' ' + parentHandler.owner.contactInfo.lastName, parentHandler.owner.contactBundle.getString("Birthday_for:") + ' ' + parentHandler.owner.contactInfo.firstName + ' ' + parentHandler.owner.contactInfo.lastName, 3, calendar, calendar, rule, reminder, true);
        }
        // Offered only for a new contact with at least one of its three email addresses when the
        // user is not GOLD1; the 10 passed equals ACTION_SEND_EMAIL, the ContactActionHandler
        // branch that opens the invitation dialog.
        if(parentHandler.owner.newContact && parentHandler.owner.contactLink != null && (parentHandler.owner.contactMeta.email.length() != 0 || parentHandler.owner.contactDetails.email.length() != 0 || parentHandler.owner.contactNotes.email.length() != 0) && !parentHandler.owner.application.getUserPreferenceData().isGoldUser("GOLD1", false, null, null))
            DialogUtils.showOptions(parentHandler.owner.ownerFrame, parentHandler.owner.contactBundle.getString("Would_you_like_to_send_this_contact_an_email_invitation_to_use_UVC?"), parentHandler.owner.mainBundle.getString("Info"), 0, 3 ,10, new ContactActionHandler(parentHandler.owner), true);
    }

    /**
     * False only when the first attachment commit fails.
     */
    private boolean succeeded;
    private String errorMessage;
    /**
     * True once saveContact succeeds; runSwingUpdate uses it to choose between the error path and
     * the follow-up steps.
     */
    private boolean added;
    private ContactGroupLink newLink;
    final ContactActionHandler parentHandler;
    final JComponent busyComponent;
    final int mode;
}
