/* Stand-in for the client framework's message dialog: shows a plain JOptionPane message with a detail line. */
package com.uvc.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class MessageDialog {
    /**
     * Shows message, with details in a second line below it, on the event thread; the constructor
     * returns at once. messageType is a JOptionPane message type.
     */
    public MessageDialog(final Component parent, final String message, final String details, final String title, final int messageType) {
        DialogUtils.run(new Runnable() {
            public void run() {
                Object content = message;
                if (details != null && details.length() > 0) {
                    content = new Object[] {message, new JLabel(details)};
                }
                JOptionPane.showMessageDialog(parent, content, title, messageType);
            }
        }, false);
    }
}
