/* Stand-in for the client framework's base of a module's detail window content. */
package com.uvc.module;

import com.uvc.services.WindowInterface;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;

public abstract class AbstractDetailPanel extends JPanel implements PluggablePanelInterface {
    public WindowInterface parentInterface;
    public Frame parentFrame;

    /** parent is the window; data is its WindowInterface handle. */
    public void initialize(Window parent, Object data) {
        Window window = parent;
        while (window != null && !(window instanceof Frame)) {
            window = window.getOwner();
        }
        parentFrame = (Frame) window;
        if (data instanceof WindowInterface) {
            parentInterface = (WindowInterface) data;
        }
    }

    public JPanel getPanel() {
        return this;
    }

    public void componentShown() {
    }

    public boolean isModified(int check) {
        return false;
    }

    public boolean componentClosing(boolean userRequest) {
        return true;
    }
}
