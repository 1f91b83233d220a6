/* Stand-in for the client framework's panel dialog: shows one component with a row of standard buttons. */
package com.uvc.gui.dialog;

import com.uvc.gui.dialogs.DialogButtonPanel;
import com.uvc.ui.dialog.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;

public class PanelDialog extends BaseDialog {
    public PanelDialog(Frame owner, boolean modal, JComponent content, String title, String helpId, DialogButtons buttons) {
        super(owner, modal);
        setTitle(title);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(new DialogButtonPanel(this, buttons == DialogButtons.CLOSE), BorderLayout.SOUTH);
        packDialog(true);
    }
}
