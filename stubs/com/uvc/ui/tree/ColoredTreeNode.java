/* Stand-in for the client framework's tree node with its own text colour (null: the tree's). */
package com.uvc.ui.tree;

import java.awt.Color;

import javax.swing.tree.DefaultMutableTreeNode;

public class ColoredTreeNode extends DefaultMutableTreeNode {
    private Color textColor;

    public ColoredTreeNode(Object userObject) {
        super(userObject);
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }
}
