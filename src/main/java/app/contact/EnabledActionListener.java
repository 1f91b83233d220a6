package app.contact;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnabledActionListener extends AbstractAction
{

    EnabledActionListener(ContactDetailPanel3 contactdetailpanel3)
    {
        owner = contactdetailpanel3;
    }

    /**
     * Saving is gated on the add-note button, so disabling that button also disables this action.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        if(this.owner.addNoteButton.isEnabled())
            owner.saveNote();
    }

    final ContactDetailPanel3 owner;
}
