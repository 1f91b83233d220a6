/*
 * Forwards each tab change of the detail panel to its onTabChanged.
 */
package app.contact;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener implements ChangeListener
{

    TabChangeListener(ContactDetailPanel contactdetailpanel)
    {
        owner = contactdetailpanel;
    }

    public void stateChanged(ChangeEvent changeevent)
    {
        owner.onTabChanged(changeevent);
    }

    final ContactDetailPanel owner;
}
