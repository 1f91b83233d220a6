/* Stand-in for the client framework's form text field (a plain JTextField). */
package com.uvc.ui;

import javax.swing.JTextField;

public class TextField extends JTextField {
    public TextField() {
        super();
    }
}
