/* Stand-in for the client framework's container panel (a plain JPanel). */
package com.uvc.ui;

import javax.swing.JPanel;

public class ContainerPanel extends JPanel {
    public ContainerPanel() {
        super();
    }

    public ContainerPanel(boolean opaque) {
        super();
        setOpaque(opaque);
    }
}
