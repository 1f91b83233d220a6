/* Stand-in for the client framework's dialog button sets. */
package com.uvc.gui.dialog;

public enum DialogButtons {
    /** A single Close button. */
    CLOSE
}
