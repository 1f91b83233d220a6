/* Stand-in for the client framework's progress overlay styles. */
package com.uvc.gui;

public enum ProgressStyle {
    /** A small busy indicator laid over other content. */
    SPINNER,
    /** A glass pane that blocks input and shows a busy indicator in its middle. */
    GLASS_PANE
}
