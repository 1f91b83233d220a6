/*
 * Stand-in for the client framework's registry of a module's open windows. The host adds a window
 * to getWindows() when it opens it and removes it when it closes.
 */
package com.uvc.ui.image;

import com.uvc.services.WindowInterface;
import com.uvc.utils.PreferenceProperties;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WindowRegistry {
    private final List<WindowInterface> windows = new CopyOnWriteArrayList<WindowInterface>();

    /** name keys the windows' saved places in the host's preferences. */
    public WindowRegistry(String name) {
    }

    /** The live list of open windows. */
    public List<WindowInterface> getWindows() {
        return windows;
    }

    public void setOrientation(ComponentOrientation orientation) {
        for (WindowInterface window : windows) {
            if (window instanceof Component) {
                ((Component) window).applyComponentOrientation(orientation);
            }
        }
    }

    /** The host places the windows from these preferences; the stand-in host places new windows itself. */
    public void loadPreferences(PreferenceProperties preferences) {
    }
}
