/* Stand-in for the client framework's labelled tree cell value: a text with an icon. */
package com.uvc.gui.node;

import javax.swing.Icon;

public class LabelNode {
    private final String text;
    private final NodeIcon icon;

    /** data: extra data of the host's labels; the module passes null and the stand-in keeps none. */
    public LabelNode(String text, NodeIcon icon, Object data) {
        this.text = text;
        this.icon = icon;
    }

    /** The label's icon, as shown in the tree column. */
    public Icon getNodeValue() {
        return icon;
    }

    @Override
    public String toString() {
        return text;
    }
}
