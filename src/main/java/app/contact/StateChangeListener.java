/*
 * Forwards every ChangeEvent it receives to the given ContactEditPanel's onPhotoSizeChanged,
 * keeping no state besides that panel reference.
 */
package app.contact;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class StateChangeListener implements ChangeListener {
    StateChangeListener(ContactEditPanel contacteditpanel) {
        this.contacteditpanel = contacteditpanel;
    }

    public void stateChanged(ChangeEvent e) {
        contacteditpanel.onPhotoSizeChanged(e);
    }

    final ContactEditPanel contacteditpanel;
}
