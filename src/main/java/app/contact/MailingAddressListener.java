package app.contact;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class MailingAddressListener implements PropertyChangeListener
{

    MailingAddressListener(ContactPanelInitializer contactpanelinitializer)
    {
        owner = contactpanelinitializer;
    }

    /**
     * When one panel raises MailingAddressFlag, the other two are reset so only the source keeps
     * it; other property names are ignored.
     */
    public void propertyChange(PropertyChangeEvent propertychangeevent)
    {
        if(propertychangeevent.getPropertyName().equals("MailingAddressFlag"))
        {
            if(propertychangeevent.getSource() != owner.owner.addressPanel)
                owner.owner.addressPanel.setEditable(false);
            if(propertychangeevent.getSource() != owner.owner.phonePanel)
                owner.owner.phonePanel.setPrimary(false);
            if(propertychangeevent.getSource() != owner.owner.emailPanel)
                owner.owner.emailPanel.setEditable(false);
        }
    }

    final ContactPanelInitializer owner;
}
