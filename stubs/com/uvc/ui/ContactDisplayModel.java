/* Stand-in for the client framework's text cell editor of the contact table (a plain JTextField). */
package com.uvc.ui;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ContactDisplayModel extends JTextField {
    public ContactDisplayModel(JTable table) {
        super();
        setFont(table.getFont());
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }
}
