package app.contact;

import com.uvc.utils.LocaleUtils;

import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;

/**
 * Asks what to do with contacts selected under a category: delete them (result 1) or only remove
 * them from the category (result 2). The task given to showDialog runs once the dialog is closed.
 */
class ConfirmationDialog {
    private final Frame frame;
    private boolean confirmed;
    int result;

    ConfirmationDialog(Frame frame, boolean modal, int defaultResult) {
        this.frame = frame;
        this.result = defaultResult;
    }

    void showDialog(JRootPane rootPane, Runnable onClose, boolean center) {
        JRadioButton deleteButton = new JRadioButton(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Delete_Contacts"), result == 1);
        JRadioButton removeButton = new JRadioButton(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Remove_From_Category"), result != 1);
        ButtonGroup group = new ButtonGroup();
        group.add(deleteButton);
        group.add(removeButton);
        int answer = JOptionPane.showConfirmDialog(rootPane != null ? rootPane : frame, new Object[] { deleteButton, removeButton },
                LocaleUtils.getString("Resources/Contact/LocaleInfo", "Delete"), JOptionPane.OK_CANCEL_OPTION);
        confirmed = answer == JOptionPane.OK_OPTION;
        result = deleteButton.isSelected() ? 1 : 2;
        onClose.run();
    }

    boolean isConfirmed() {
        return confirmed;
    }
}
