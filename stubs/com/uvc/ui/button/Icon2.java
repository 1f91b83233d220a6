/* Stand-in for the client framework's built-in button icons. */
package com.uvc.ui.button;

public enum Icon2 {
    /** No icon. */
    DEFAULT,
    RESET,
    LINK
}
