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
        // Only a confirmed dialog updates the follow-up.
        if(panel.showDialog())
        {
            owner.followUpHolder = panel.getFollowUp();
            owner.setFollowUp(panel.getFollowUpType(), panel.getFollowUpNote(), panel.getFollowUpDate());
        }
    }

    final ContactDetailPanel owner;
    final FollowUpEditor panel;
}
