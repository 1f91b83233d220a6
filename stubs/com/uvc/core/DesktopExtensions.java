/* Stand-in for the client's desktop helpers: the active frame and the root pane that hosts glass panes. */
package com.uvc.core;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class DesktopExtensions {
    private Frame mainFrame;

    public void setMainFrame(Frame frame) {
        mainFrame = frame;
    }

    public Frame getActiveFrame() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        while (window != null && !(window instanceof Frame)) {
            window = window.getOwner();
        }
        return window != null ? (Frame) window : mainFrame;
    }

    public JRootPane getGlassPaneParent(Component component) {
        JRootPane rootPane = component == null ? null : SwingUtilities.getRootPane(component);
        if (rootPane == null && mainFrame instanceof RootPaneContainer) {
            rootPane = ((RootPaneContainer) mainFrame).getRootPane();
        }
        return rootPane;
    }
}
