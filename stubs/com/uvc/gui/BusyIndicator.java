/* Stand-in for the client framework's busy indicator (the same widget as com.uvc.ui.BusyIndicatorFactory makes). */
package com.uvc.gui;

import com.uvc.ui.BusyIndicatorFactory;
import com.uvc.ui.BusyIndicatorStyle;

import javax.swing.JComponent;

public final class BusyIndicator {
    private BusyIndicator() {
    }

    public static JComponent create(BusyIndicatorStyle style, boolean opaque) {
        return BusyIndicatorFactory.create(style, opaque);
    }
}
