/* Stand-in for the client framework's dialog button row: OK (the dialog's apply()) and Cancel, or a single Close. */
package com.uvc.gui.dialogs;

import com.uvc.ui.dialog.BaseDialog;
import com.uvc.utils.LocaleUtils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class DialogButtonPanel extends JPanel {
    public DialogButtonPanel(final BaseDialog dialog, boolean closeOnly) {
        super(new FlowLayout(FlowLayout.TRAILING));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        if (closeOnly) {
            JButton close = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Close"));
            close.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dialog.closeDialog();
                }
            });
            add(close);
            dialog.getRootPane().setDefaultButton(close);
            return;
        }
        JButton ok = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.apply();
            }
        });
        JButton cancel = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.closeDialog();
            }
        });
        add(ok);
        add(cancel);
        dialog.getRootPane().setDefaultButton(ok);
    }
}
