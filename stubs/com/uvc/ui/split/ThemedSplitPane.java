/* Stand-in for the client framework's themed split pane: a borderless PersistentSplitPane. */
package com.uvc.ui.split;

public class ThemedSplitPane extends PersistentSplitPane {
    /** detailSize: the width (or height) the detail side starts with. */
    public ThemedSplitPane(boolean oneTouchExpandable, int detailSize) {
        super();
        setBorder(null);
        setOneTouchExpandable(oneTouchExpandable);
        this.detailSize = detailSize;
    }
}
