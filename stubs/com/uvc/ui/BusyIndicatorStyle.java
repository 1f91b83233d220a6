/* Stand-in for the client framework's busy indicator styles. */
package com.uvc.ui;

public enum BusyIndicatorStyle {
    /** A small indicator laid over other content. */
    OVERLAY,
    /** An indicator in the normal layout. */
    STANDARD
}
