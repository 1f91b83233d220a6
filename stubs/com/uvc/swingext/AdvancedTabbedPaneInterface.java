/* Stand-in for the client's styled tabbed pane. */
package com.uvc.swingext;

import javax.swing.JTabbedPane;

public interface AdvancedTabbedPaneInterface {
    void setBoldActiveTab(boolean bold);

    void setTabStyle(int style);

    JTabbedPane getTabbedPane();
}
