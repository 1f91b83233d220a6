/*
 * Stand-in for the client framework's wizard button row (Back, Next, Finish, Cancel). The wizard
 * page panel implements WizardButtonPanel.Wizard; it calls updateButtons() when its page changes.
 */
package com.uvc.gui.dialogs;

import com.uvc.ui.dialog.BaseDialog;
import com.uvc.utils.LocaleUtils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class WizardButtonPanel extends JPanel {
    /** The pages a wizard dialog steps through. */
    public interface Wizard {
        boolean hasPreviousPage();

        boolean hasNextPage();

        void showPreviousPage();

        void showNextPage();

        /** Does the wizard's work; true when the dialog may close. */
        boolean finish();
    }

    private final Wizard wizard;
    private final JButton back;
    private final JButton next;
    private final JButton finish;
    private final boolean finishOnLastPage;

    /** finishOnLastPage: Finish is enabled on the last page only; otherwise on every page. */
    public WizardButtonPanel(final BaseDialog dialog, final Wizard wizard, boolean finishOnLastPage) {
        super(new FlowLayout(FlowLayout.TRAILING));
        this.wizard = wizard;
        this.finishOnLastPage = finishOnLastPage;
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        back = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Back"));
        next = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Next"));
        finish = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Finish"));
        JButton cancel = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Cancel"));
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wizard.showPreviousPage();
                updateButtons();
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wizard.showNextPage();
                updateButtons();
            }
        });
        finish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (wizard.finish()) {
                    dialog.closeDialog();
                }
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.closeDialog();
            }
        });
        add(back);
        add(next);
        add(finish);
        add(cancel);
        updateButtons();
    }

    public void updateButtons() {
        back.setEnabled(wizard.hasPreviousPage());
        next.setEnabled(wizard.hasNextPage());
        finish.setEnabled(!finishOnLastPage || !wizard.hasNextPage());
    }
}
