/*
 * Answers option dialogs for a contact detail panel. A save choice shows a busy glass pane and
 * runs an AddUpdateTask in the background. A close choice saves or closes, and the send-email
 * choice opens an invitation dialog addressed to the contact's email addresses.
 */
package app.contact;

import com.uvc.gui.BusyPane;
import com.uvc.gui.OptionListener;

import javax.swing.JComponent;

import mail.InvitationDialog;

class ContactActionHandler implements OptionListener
{

    ContactActionHandler(ContactDetailPanel contactdetailpanel)
    {
        owner = contactdetailpanel;
    }

    /**
     * action is one of the constants and option the chosen one; for close, 0 saves and any other
     * option closes without saving.
     */
    public void optionSelected(int action, int option)
    {
        // The close branch has no return, but no later branch matches action 2.
        if(action == ACTION_CLOSE)
            if(option == 0)
                owner.validateAndSave(1, true);
            else
                owner.parentInterface.doClose(false);
        // Option 100 starts a save just as option 0 does, and the action value becomes the task's
        // mode.
        if((action == ACTION_NONE || action == ACTION_ADD || action == ACTION_CLEAR) && (option == 0 || option == 100))
        {
            // The busy pane covers the window until AddUpdateTask.runSwingUpdate hides it.
            JComponent jcomponent = BusyPane.create(owner, false);
            owner.parentInterface.setGlassPane(jcomponent);
            jcomponent.setVisible(true);
            owner.application.getThreadPool().invokeInBackground(new AddUpdateTask(this, jcomponent, action));
        } else
        if(action == ACTION_SEND_EMAIL && option == 0)
        {
            InvitationDialog dialog = new InvitationDialog(owner.ownerFrame, false, owner.globalPool, owner.application);
            // Non-empty addresses are joined, each followed by a semicolon, so two addresses A and
            // B give "A;B;".
            String s = "";
            if(owner.contactMeta.email.length() != 0)
                s = s + owner.contactMeta.email + ';';
            if(owner.contactDetails.email.length() != 0)
                s = s + owner.contactDetails.email + ';';
            if(owner.contactNotes.email.length() != 0)
                s = s + owner.contactNotes.email + ';';
            dialog.setRecipients(owner.contactInfo.firstName + ' ' + owner.contactInfo.lastName, s);
            dialog.showIn(owner.application.getDesktopExtensions().getGlassPaneParent(owner), false);
        }
    }

    static final int ACTION_NONE = 0;
    static final int ACTION_ADD = 1;
    static final int ACTION_CLOSE = 2;
    static final int ACTION_CLEAR = 3;
    static final int ACTION_SEND_EMAIL = 10;
    static final int ACTION_MAP = 100;
    final ContactDetailPanel owner;
}
