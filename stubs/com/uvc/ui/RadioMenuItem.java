/* Stand-in for the client framework's radio-button menu item (a plain JRadioButtonMenuItem). */
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class RadioMenuItem extends JRadioButtonMenuItem {
    public RadioMenuItem(Action action) {
        super(action);
    }
}
