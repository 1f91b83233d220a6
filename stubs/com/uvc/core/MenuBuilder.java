/* Stand-in for the client's menu builder: the menus every window shares. */
package com.uvc.core;

import com.uvc.utils.LocaleUtils;

import javax.swing.JMenu;

public class MenuBuilder {
    /** A new Help menu each call, since a menu can sit in one menu bar only. */
    public JMenu getHelpMenu() {
        return new JMenu(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Help"));
    }
}
