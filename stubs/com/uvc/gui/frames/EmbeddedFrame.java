/* Stand-in for the client framework's embedded frame: the window that hosts a panel inside another module's window. */
package com.uvc.gui.frames;

import javax.swing.JFrame;

public class EmbeddedFrame extends JFrame {
    public EmbeddedFrame() {
        super();
    }
}
