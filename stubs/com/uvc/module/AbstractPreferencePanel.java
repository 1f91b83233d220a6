/* Stand-in for the client framework's base of a preference (options) panel. */
package com.uvc.module;

import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract class AbstractPreferencePanel extends JPanel implements PluggablePanelInterface {
    /** The dialog holding the panel. */
    protected Window parentDialog;
    protected boolean bInitialized;
    /** What the last save handed back for the host to wait on, if anything. */
    protected Object saveWaitObj;

    /** Builds the panel's components; called once, when the panel is first shown. */
    protected abstract void initializeComponents();

    public void initialize(Window parent, Object data) {
        parentDialog = parent;
    }

    public JPanel getPanel() {
        return this;
    }

    public ImageIcon getIcon(IconType type) {
        return null;
    }

    public void componentShown() {
        if (!bInitialized) {
            initializeComponents();
            bInitialized = true;
        }
    }

    public boolean isModified(int check) {
        return false;
    }

    public boolean componentClosing(boolean userRequest) {
        return true;
    }
}
