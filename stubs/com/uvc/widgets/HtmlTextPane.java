/* Stand-in for the client framework's HTML text pane. */
package com.uvc.widgets;

import javax.swing.JTextPane;

public class HtmlTextPane extends JTextPane {
    public HtmlTextPane() {
        setContentType("text/html");
        setEditable(false);
    }

    /** Shows the given HTML; getDocument() then holds its text without the markup. */
    public void setHtmlText(String html) {
        setText(html == null ? "" : html);
    }
}
