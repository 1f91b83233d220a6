/* Stand-in for the client framework's table cell editor around a text field (a plain DefaultCellEditor). */
package com.uvc.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class FieldCellEditor extends DefaultCellEditor {
    public FieldCellEditor(JTextField field) {
        super(field);
    }
}
