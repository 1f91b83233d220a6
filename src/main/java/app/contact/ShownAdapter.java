/*
 * Refreshes the preview panel's attachments when it is shown, but only if they were marked stale.
 */
package app.contact;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownAdapter extends ComponentAdapter
{

    ShownAdapter(ContactPreviewPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent componentevent)
    {
        if(this.owner.attachmentsStale)
            owner.refreshAttachments();
    }

    final ContactPreviewPanel owner;
}
