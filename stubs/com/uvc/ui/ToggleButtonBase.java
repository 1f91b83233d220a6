/* Stand-in for the client framework's toggle button with a named icon and a localized tool tip (a plain JToggleButton). */
package com.uvc.ui;

import com.uvc.ui.icon.IconLoader;
import com.uvc.utils.LocaleUtils;

import javax.swing.JToggleButton;

public class ToggleButtonBase extends JToggleButton {
    public ToggleButtonBase() {
        super();
    }

    public void setIconName(String name) {
        setIcon(name == null ? null : IconLoader.getIcon(name));
    }

    public void setToolTipKey(String bundle, String key) {
        setToolTipText(LocaleUtils.getString(bundle, key));
    }
}
