/*
 * Keeps one mailing address per contact across its address tabs. An instance built with an
 * AddressPanel forwards that panel's check-box action through fireMailingAddressFlag. The instance
 * built by ContactPanelInitializer receives the resulting MailingAddressFlag events and clears the
 * flag on every panel but the sender. Each instance serves one role, since its other reference is
 * null.
 */
package app.contact;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class MailingAddressListener implements PropertyChangeListener, ActionListener
{

    MailingAddressListener(ContactPanelInitializer contactpanelinitializer)
    {
        owner = contactpanelinitializer;
        addressPanel = null;
    }

    /**
     * Listens to the mailing check box of one address editor, which then raises MailingAddressFlag
     * on its tab.
     */
    MailingAddressListener(AddressPanel addresspanel)
    {
        owner = null;
        addressPanel = addresspanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        addressPanel.fireMailingAddressFlag(actionevent);
    }

    public void propertyChange(PropertyChangeEvent propertychangeevent)
    {
        if(propertychangeevent.getPropertyName().equals("MailingAddressFlag"))
        {
            // The source keeps its flag; for example a flag from homePanel clears otherPanel and
            // businessPanel.
            if(propertychangeevent.getSource() != owner.owner.otherPanel)
                owner.owner.otherPanel.setMailingAddress(false);
            if(propertychangeevent.getSource() != owner.owner.homePanel)
                owner.owner.homePanel.setMailingAddress(false);
            if(propertychangeevent.getSource() != owner.owner.businessPanel)
                owner.owner.businessPanel.setMailingAddress(false);
        }
    }

    final ContactPanelInitializer owner;
    final AddressPanel addressPanel;
}
