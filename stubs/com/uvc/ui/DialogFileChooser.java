/* Stand-in for the client framework's file chooser dialog (a FileChooser, i.e. a JFileChooser). */
package com.uvc.ui;

import com.uvc.gui.FileChooser;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class DialogFileChooser extends FileChooser {
    /** The folder of the last approved file, where the next chooser starts. */
    private static File lastDirectory;

    private final Frame owner;
    private boolean confirmOverwrite;

    protected DialogFileChooser(Frame owner) {
        super();
        this.owner = owner;
        if (lastDirectory != null) {
            setCurrentDirectory(lastDirectory);
        }
    }

    /** A new chooser over owner; multiSelection lets it pick several files. */
    public static DialogFileChooser getInstance(Frame owner, boolean multiSelection) {
        DialogFileChooser chooser = new DialogFileChooser(owner);
        chooser.setMultiSelectionEnabled(multiSelection);
        return chooser;
    }

    /**
     * Shows the save dialog over rootPane (or the owner frame). Approving fires an action event
     * "ApproveSelection" to the action listeners. With confirmOverwrite set, choosing an existing
     * file asks first. Returns the JFileChooser answer.
     */
    public int showUVCSaveDialog(JRootPane rootPane, boolean confirmOverwrite) {
        this.confirmOverwrite = confirmOverwrite;
        Component parent = rootPane != null ? rootPane : owner;
        return showSaveDialog(parent);
    }

    @Override
    public void approveSelection() {
        File file = getSelectedFile();
        if (confirmOverwrite && getDialogType() == SAVE_DIALOG && file != null && file.exists()) {
            int answer = JOptionPane.showConfirmDialog(this, file.getName(), getDialogTitle(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }
        }
        if (file != null) {
            lastDirectory = file.getParentFile();
        }
        super.approveSelection();
    }
}
