/*
 * Saves the preview panel's note only while its add-note button is enabled, so this action cannot
 * save a note the button would not.
 */
package app.contact;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnabledActionListener extends AbstractAction
{

    EnabledActionListener(ContactPreviewPanel owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if(this.owner.addNoteButton.isEnabled())
            owner.saveNote();
    }

    final ContactPreviewPanel owner;
}
