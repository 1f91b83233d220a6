/* Stand-in for the client framework's form check box (a plain JCheckBox). */
package com.uvc.ui;

import javax.swing.JCheckBox;

public class CheckBoxField extends JCheckBox {
    public CheckBoxField() {
        super();
    }
}
