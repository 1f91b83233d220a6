/* Stand-in for the client framework's tree (a plain JTree) that can mark the row a drag would drop on. */
package com.uvc.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

public class StyledTree extends JTree {
    private TreePath dropPath;

    public StyledTree() {
        super();
    }

    /** Styled: no connecting lines and no own background, so the panel's background shows through. */
    public void setStyled(boolean styled) {
        putClientProperty("JTree.lineStyle", styled ? "None" : "Angled");
        setOpaque(!styled);
        repaint();
    }

    /** The row of path gets a frame until the drop path is set to null. */
    public void setDropPath(TreePath path) {
        dropPath = path;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (dropPath != null) {
            Rectangle bounds = getPathBounds(dropPath);
            if (bounds != null) {
                Color color = UIManager.getColor("Tree.selectionBorderColor");
                g.setColor(color != null ? color : Color.BLUE);
                g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
            }
        }
    }
}
