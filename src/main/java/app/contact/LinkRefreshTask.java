package app.contact;

import model.FollowUpEditor;

class LinkRefreshTask implements Runnable
{

    LinkRefreshTask(ContactDetailPanel contactdetailpanel, FollowUpEditor editor)
    {
        owner = contactdetailpanel;
        panel = editor;
    }

    public void run()
    {
        // Only a confirmed dialog updates the follow-up. The dialog keeps the holder it was
        // given, so only the status, note and date are read back.
        if(panel.showDialog())
        {
            owner.setFollowUp(panel.getFollowUpType(), panel.getFollowUpNote(), panel.getFollowUpDate());
        }
    }

    final ContactDetailPanel owner;
    final FollowUpEditor panel;
}
