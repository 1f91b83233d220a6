/* Stand-in for the client framework's phone number field (a plain text field). */
package com.uvc.h;

import javax.swing.JTextField;

public class PhoneNumberField extends JTextField {
    public PhoneNumberField() {
        super();
    }

    public void setValue(String value) {
        setText(value == null ? "" : value);
    }

    /** The number as typed; trimmed of surrounding blanks when trim is true. */
    public String getValue(boolean trim) {
        String text = getText();
        return trim ? text.trim() : text;
    }
}
