/*
 * Stand-in for the client framework's dialog base: a JDialog with helpers to pack, show over a
 * root pane, show busy and close. apply() is what the OK button of a DialogButtonPanel calls.
 */
package com.uvc.ui.dialog;

import com.uvc.gui.dialogs.DialogButtonPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;

public class BaseDialog extends JDialog {
    private JComponent content;
    private DialogType type;
    private boolean prepared;

    public BaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
        // Closing the window goes through closeDialog, like the dialog's own buttons.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });
    }

    /** A dialog showing content, laid out with the buttons of its type by prepare(). */
    public BaseDialog(Frame owner, boolean modal, JComponent content, String title, String helpId, DialogType type) {
        this(owner, modal);
        this.content = content;
        this.type = type;
        setTitle(title);
    }

    /** Adds the content and its buttons, then packs the dialog centred on its owner. */
    public void prepare() {
        if (prepared) {
            return;
        }
        prepared = true;
        if (content != null) {
            getContentPane().add(content, BorderLayout.CENTER);
            getContentPane().add(new DialogButtonPanel(this, type == DialogType.STANDARD), BorderLayout.SOUTH);
        }
        packDialog(true);
    }

    public void packDialog(boolean center) {
        pack();
        if (center) {
            setLocationRelativeTo(getOwner());
        }
    }

    /** Shows the dialog. Subclasses that extend it call super.showDialog(). */
    public void showDialog() {
        if (!prepared && content != null) {
            prepare();
        }
        if (getWidth() == 0 || getHeight() == 0) {
            packDialog(true);
        }
        super.setVisible(true);
    }

    /**
     * Shows the dialog over the window of the given root pane (the host would show it inside that
     * pane; the stand-in opens a window of its own there).
     */
    public void showDialog(JRootPane rootPane, boolean center) {
        if (rootPane != null && (center || !isShowing())) {
            setLocationRelativeTo(rootPane);
        }
        showDialog();
    }

    /** setVisible(true) goes through showDialog(), so overrides of it see every show. */
    @Override
    public void setVisible(boolean visible) {
        if (visible && !isVisible()) {
            showDialog();
        } else {
            super.setVisible(visible);
        }
    }

    public void setBusy(boolean busy) {
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }

    /** Called by the OK button; closes the dialog. Subclasses save their changes here. */
    public boolean apply() {
        closeDialog();
        return true;
    }

    public void closeDialog() {
        super.setVisible(false);
        dispose();
    }
}
