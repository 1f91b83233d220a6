/* Stand-in for the client framework's view of a module's main panel. */
package com.uvc.module;

import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public interface PluggableModulePanelInterface {
    enum IconType { TABVIEW, MEDIUM, SPCIALVIEW, DUALVIEW, MINIVIEW, LARGE }

    String getTitle();

    ImageIcon getModuleIcon(IconType type);

    JPanel getPanel();

    /** Added to the panel by the host, so the module hears when it is shown or hidden. */
    ComponentListener getPanelListener();

    void setDetailPanel(JPanel panel);

    JPanel getDetailPanel();
}
