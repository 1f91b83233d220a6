/* Stand-in for the client framework's dialog types. */
package com.uvc.ui.dialog;

public enum DialogType {
    /** The content with a Close button below it. */
    STANDARD
}
