/* Stand-in for the client framework's phone-number cell editor of the contact table (a FormattedEditor). */
package com.uvc.ui;

import javax.swing.BorderFactory;
import javax.swing.JTable;

public class ContactSelectionModel extends FormattedEditor {
    public ContactSelectionModel(JTable table) {
        super();
        setFont(table.getFont());
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }
}
