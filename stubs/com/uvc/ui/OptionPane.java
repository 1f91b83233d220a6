/* Stand-in for the client framework's option pane: a plain JOptionPane confirmation whose answer comes from the user. */
package com.uvc.ui;

import com.uvc.gui.ProgressListener;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

public class OptionPane extends JOptionPane {
    /** Unlike JOptionPane's, answers null instead of failing when headless and no frame holds the component. */
    public static Frame getFrameForComponent(Component component) {
        return DialogUtils.getFrameForComponent(component);
    }

    /**
     * Asks a question and hands the answer to listener.progressChanged(action, option), option being
     * the index of the chosen button (0 yes/ok). See DialogUtils.showOptions for the other values.
     */
    public static void showConfirmation(final Frame parent, final String message, final String title, final int optionType,
            final int messageType, final int action, final ProgressListener listener, boolean wait) {
        DialogUtils.run(new Runnable() {
            public void run() {
                int option = DialogUtils.ask(parent, message, title, optionType, messageType);
                if (option != JOptionPane.CLOSED_OPTION && listener != null) {
                    listener.progressChanged(action, option);
                }
            }
        }, wait);
    }
}
