/* Stand-in for the client framework's dialog helpers: plain JOptionPane dialogs whose answers come from the user. */
package com.uvc.ui;

import com.uvc.gui.OptionListener;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class DialogUtils {
    private DialogUtils() {
    }

    /** The frame that holds the component; else the shared root frame (null when headless). */
    public static Frame getFrameForComponent(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof Frame) {
                return (Frame) c;
            }
        }
        return GraphicsEnvironment.isHeadless() ? null : JOptionPane.getRootFrame();
    }

    /** The window that holds the component (the component itself if it is a window), or null. */
    public static Window getTopLevelWindow(Component component) {
        if (component instanceof Window) {
            return (Window) component;
        }
        return component == null ? null : SwingUtilities.getWindowAncestor(component);
    }

    /**
     * messageType is a JOptionPane message type. With wait set the call returns once the message is
     * closed; else the message is shown later on the event thread and the call returns at once.
     */
    public static void showMessage(final Component parent, final String message, final String title, final int messageType, boolean wait) {
        run(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(parent, message, title, messageType);
            }
        }, wait);
    }

    /**
     * Asks a question and hands the answer to listener.optionSelected(action, option), option being
     * the index of the chosen button (0 yes/ok, 1 no, 2 cancel). optionType is a JOptionPane option
     * type (other values give yes/no), messageType a JOptionPane message type. Closing the dialog
     * without an answer calls no one.
     */
    public static void showOptions(final Component parent, final String message, final String title, final int optionType,
            final int messageType, final int action, final OptionListener listener, boolean wait) {
        run(new Runnable() {
            public void run() {
                int option = ask(parent, message, title, optionType, messageType);
                if (option != JOptionPane.CLOSED_OPTION && listener != null) {
                    listener.optionSelected(action, option);
                }
            }
        }, wait);
    }

    /** Same as showOptions. */
    public static void showPrompt(Component parent, String message, String title, int optionType, int messageType, int action,
            OptionListener listener, boolean wait) {
        showOptions(parent, message, title, optionType, messageType, action, listener, wait);
    }

    static int ask(Component parent, String message, String title, int optionType, int messageType) {
        if (optionType != JOptionPane.DEFAULT_OPTION && optionType != JOptionPane.YES_NO_OPTION
                && optionType != JOptionPane.YES_NO_CANCEL_OPTION && optionType != JOptionPane.OK_CANCEL_OPTION) {
            optionType = JOptionPane.YES_NO_OPTION;
        }
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
    }

    /** Runs the dialog on the event thread; with wait set the caller waits for it. */
    static void run(Runnable dialog, boolean wait) {
        if (!wait) {
            SwingUtilities.invokeLater(dialog);
        } else if (SwingUtilities.isEventDispatchThread()) {
            dialog.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(dialog);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
