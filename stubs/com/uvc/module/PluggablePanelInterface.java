/* Stand-in for the client framework's pluggable panel: a tab the host shows in a window or dialog. */
package com.uvc.module;

import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public interface PluggablePanelInterface {
    enum IconType { SMALL, LARGE }

    /** Called before the panel is shown; parent is the window or dialog holding it. */
    void initialize(Window parent, Object data);

    JPanel getPanel();

    String getTitle();

    ImageIcon getIcon(IconType type);

    /** Called when the window shows the panel. */
    void componentShown();

    /** Applies the panel's changes; false keeps the window open. */
    boolean doOk(boolean flag);

    boolean isModified(int check);

    /** userRequest true lets the panel veto the close. */
    boolean componentClosing(boolean userRequest);
}
