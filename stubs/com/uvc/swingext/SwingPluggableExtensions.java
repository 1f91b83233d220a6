/* Stand-in for the client's optional Swing extensions: plain Swing components, no extras installed. */
package com.uvc.swingext;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public final class SwingPluggableExtensions {
    private SwingPluggableExtensions() {
    }

    /** The extensions are not installed in the stand-in host. */
    public static boolean isAvailable() {
        return false;
    }

    public static JScrollPane createScrollPane() {
        return new JScrollPane();
    }

    /** Would add the extensions' look to a component; there is none to add. */
    public static void install(JComponent component) {
    }

    /** Would add the extensions' look to a list; there is none to add. */
    public static void configureList(JList list) {
    }

    /** A plain JTabbedPane; the tab styling requests have no look to apply. */
    public static AdvancedTabbedPaneInterface createTabbedPane() {
        return new AdvancedTabbedPaneInterface() {
            private final JTabbedPane tabs = new JTabbedPane();

            public void setBoldActiveTab(boolean bold) {
            }

            public void setTabStyle(int style) {
            }

            public JTabbedPane getTabbedPane() {
                return tabs;
            }
        };
    }
}
