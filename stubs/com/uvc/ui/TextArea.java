/* Stand-in for the client framework's form text area (a plain JTextArea that wraps at words). */
package com.uvc.ui;

import javax.swing.JTextArea;

public class TextArea extends JTextArea {
    public TextArea() {
        super();
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
