/* Stand-in for the client framework's separator line: a JSeparator drawn in the middle of a gap. */
package com.uvc.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class SeparatorLine extends JSeparator {
    private final int gap;

    public SeparatorLine() {
        this(0);
    }

    /** gap: the space in pixels the line takes across its length; the line is drawn in its middle. */
    public SeparatorLine(int gap) {
        super(SwingConstants.HORIZONTAL);
        this.gap = Math.max(gap, 2);
    }

    @Override
    public Dimension getPreferredSize() {
        return getOrientation() == SwingConstants.HORIZONTAL ? new Dimension(0, gap) : new Dimension(gap, 0);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color color = UIManager.getColor("Separator.foreground");
        g.setColor(color != null ? color : Color.GRAY);
        if (getOrientation() == SwingConstants.HORIZONTAL) {
            int y = getHeight() / 2;
            g.drawLine(0, y, getWidth(), y);
        } else {
            int x = getWidth() / 2;
            g.drawLine(x, 0, x, getHeight());
        }
    }
}
