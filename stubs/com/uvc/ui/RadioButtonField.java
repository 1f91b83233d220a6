/* Stand-in for the client framework's form radio button (a plain JRadioButton). */
package com.uvc.ui;

import javax.swing.JRadioButton;

public class RadioButtonField extends JRadioButton {
    public RadioButtonField() {
        super();
    }
}
