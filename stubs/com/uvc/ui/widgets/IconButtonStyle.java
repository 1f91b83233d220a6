/* Stand-in for the client framework's icon button styles. */
package com.uvc.ui.widgets;

public enum IconButtonStyle {
    DEFAULT
}
