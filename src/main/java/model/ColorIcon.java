package model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Square icon filled with one colour and framed by a darker edge; used to mark a column by colour.
 */
public class ColorIcon implements Icon
{

    public ColorIcon(Color color, int size)
    {
        this.color = color;
        this.size = size;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.setColor(color);
        g.fillRect(x, y, size, size);
        g.setColor(color.darker());
        g.drawRect(x, y, size - 1, size - 1);
    }

    public int getIconWidth()
    {
        return size;
    }

    public int getIconHeight()
    {
        return size;
    }

    private final Color color;
    private final int size;
}
