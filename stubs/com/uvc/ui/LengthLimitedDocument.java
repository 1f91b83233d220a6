/* Stand-in for the client framework's text document that holds at most a given number of characters. */
package com.uvc.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LengthLimitedDocument extends PlainDocument {
    private final int maxLength;
    private final boolean upperCase;

    /** Text past maxLength is cut off; with upperCase set, inserted text is upper-cased. */
    public LengthLimitedDocument(int maxLength, boolean upperCase) {
        this.maxLength = maxLength;
        this.upperCase = upperCase;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        int room = maxLength - getLength();
        if (room <= 0) {
            return;
        }
        if (text.length() > room) {
            text = text.substring(0, room);
        }
        super.insertString(offset, upperCase ? text.toUpperCase() : text, attributes);
    }
}
