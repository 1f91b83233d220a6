/*
 * Forwards each action event from the reset button to OtherDetailsPanel.onResetClicked, which
 * clears the birthday flag.
 */
package app.contact;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetButtonListener implements ActionListener {

    ResetButtonListener(OtherDetailsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onResetClicked(e);
    }

    final OtherDetailsPanel panel;
}
