/* Stand-in for the client framework's busy glass pane (see ProgressOverlay). */
package com.uvc.gui;

import java.awt.Component;

import javax.swing.JComponent;

public final class BusyPane {
    private BusyPane() {
    }

    /** parent: the component the pane will cover; the pane sizes itself as a glass pane, so it is not needed here. */
    public static JComponent create(Component parent, boolean opaque) {
        return ProgressOverlay.glassPane(opaque);
    }
}
