/* Stand-in for the client framework's map pane: shows a map image, centred. */
package com.uvc.gui.widgets;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class MapPane extends JComponent {
    private Image map;

    public MapPane() {
        setOpaque(false);
    }

    /** May be called off the Swing thread; the repaint is queued on it. */
    public void setMap(Image map) {
        this.map = map;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                repaint();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        Image image = map;
        if (image != null) {
            int w = image.getWidth(this);
            int h = image.getHeight(this);
            g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, this);
        }
    }
}
