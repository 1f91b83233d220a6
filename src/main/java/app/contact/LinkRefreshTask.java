/*
 * Shows a follow-up editor and, when it is confirmed, stores the chosen follow-up on the detail
 * panel.
 */
package app.contact;

import model.FollowUpEditor;

class LinkRefreshTask implements Runnable
{

    LinkRefreshTask(ContactDetailPanel contactdetailpanel, FollowUpEditor editor)
    {
        owner = contactdetailpanel;
        this.editor = editor;
    }

    public void run()
    {
        // Only a confirmed dialog updates the follow-up.
        if(editor.showDialog())
        {
            // followUpHolder is what AddUpdateTask inserts as the initial follow-up of a new
            // contact.
            owner.followUpHolder = editor.getFollowUp();
            owner.setFollowUp(editor.getFollowUpType(), editor.getFollowUpNote(), editor.getFollowUpDate());
        }
    }

    final ContactDetailPanel owner;
    final FollowUpEditor editor;
}
