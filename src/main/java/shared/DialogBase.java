package shared;

import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * The frame of this package's dialogs: content above a row of buttons, OK as the default button,
 * Escape and the close box as Cancel. OK closes the dialog only when apply agrees.
 */
abstract class DialogBase extends JDialog {
    private boolean accepted;
    private Runnable closeListener;

    DialogBase(Frame owner, boolean modal, String title) {
        super(owner, title, modal);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close(false);
            }
        });
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(false);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Lays out the content with the given buttons, then OK and Cancel.
     */
    void setContent(JComponent content, JButton[] buttons) {
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        for (int i = 0; i < buttons.length; i++) {
            buttonRow.add(buttons[i]);
        }
        JButton ok = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (apply()) {
                    close(true);
                }
            }
        });
        JButton cancel = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(false);
            }
        });
        buttonRow.add(ok);
        buttonRow.add(cancel);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));
        panel.add(content, BorderLayout.CENTER);
        panel.add(buttonRow, BorderLayout.SOUTH);
        setContentPane(panel);
        getRootPane().setDefaultButton(ok);
    }

    /**
     * Called on OK: checks and keeps what was entered. False keeps the dialog open.
     */
    abstract boolean apply();

    boolean isDialogAccepted() {
        return accepted;
    }

    /**
     * Shows the dialog over parent's window. closeListener, if any, runs once it has closed, after
     * OK or Cancel. With wait the call returns only then.
     */
    void showDialog(JRootPane parent, Runnable closeListener, boolean wait) {
        this.closeListener = closeListener;
        accepted = false;
        pack();
        setLocationRelativeTo(parent);
        if (wait) {
            setModal(true);
        }
        setVisible(true);
    }

    private void close(boolean ok) {
        accepted = ok;
        dispose();
        Runnable listener = closeListener;
        closeListener = null;
        if (listener != null) {
            listener.run();
        }
    }
}
