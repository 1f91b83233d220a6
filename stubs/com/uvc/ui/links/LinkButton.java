/* Stand-in for the client framework's link button: a borderless button that looks like a link. */
package com.uvc.ui.links;

import java.awt.Cursor;

import javax.swing.JButton;

public class LinkButton extends JButton {
    public LinkButton() {
        super();
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
