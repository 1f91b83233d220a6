/*
 * Loads a preview panel's contact data and, for an extended contact, hands the panel back to the
 * Swing thread to run.
 */
package app.contact;

import javax.swing.SwingUtilities;

class RefreshTask implements Runnable
{

    RefreshTask(ContactPreviewPanel previewPanel)
    {
        owner = previewPanel;
    }

    public void run()
    {
        ContactInfoDetails contactinfodetails;
        // Clearing pendingLoadTask under the panel's lock lets a new load be scheduled, and a null
        // contact ends the task.
        synchronized(this.owner)
        {
            owner.pendingLoadTask = null;
            contactinfodetails = this.owner.contact;
            if(contactinfodetails == null)
                return;
        }
        // The contact stays locked while loading, so other code synchronising on the same object
        // waits.
        synchronized(contactinfodetails)
        {
            this.owner.loadContactData(contactinfodetails, this.owner.loadFlags);
            if(contactinfodetails.isExtended())
                SwingUtilities.invokeLater(this.owner);
        }
    }

    final ContactPreviewPanel owner;
}
