/*
 * Stand-in for the client's shared scroll pane with a background: the viewport paints a colour
 * and an optional image behind the view, and an optional header text over its lower right corner.
 */
package ext.scroll;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class BackgroundScrollPane extends JScrollPane {
    /** Image positions: top left, centred, tiled, stretched (any other value: bottom right). */
    private static final int TOP_LEFT = 0;
    private static final int CENTER = 1;
    private static final int TILE = 2;
    private static final int STRETCH = 3;

    private Image backgroundImage;
    private int imagePosition;
    private String headerText;

    public BackgroundScrollPane() {
        setViewport(new BackgroundViewport());
    }

    /** view is made see-through while an image is set, so the image shows behind it. */
    public void setBackgroundImage(Image image, int position, JComponent view) {
        backgroundImage = image;
        imagePosition = position;
        if (view != null && image != null) {
            view.setOpaque(false);
        }
        getViewport().repaint();
    }

    public void setBackgroundColor(Color color) {
        getViewport().setBackground(color);
        getViewport().repaint();
    }

    /** text null hides the header. */
    public void setHeaderText(String text, boolean repaint) {
        headerText = text;
        if (repaint) {
            getViewport().repaint();
        }
    }

    private final class BackgroundViewport extends JViewport {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (backgroundImage == null) {
                return;
            }
            int w = backgroundImage.getWidth(this);
            int h = backgroundImage.getHeight(this);
            if (w <= 0 || h <= 0) {
                return;
            }
            switch (imagePosition) {
                case TOP_LEFT:
                    g.drawImage(backgroundImage, 0, 0, this);
                    break;
                case CENTER:
                    g.drawImage(backgroundImage, (getWidth() - w) / 2, (getHeight() - h) / 2, this);
                    break;
                case TILE:
                    for (int y = 0; y < getHeight(); y += h) {
                        for (int x = 0; x < getWidth(); x += w) {
                            g.drawImage(backgroundImage, x, y, this);
                        }
                    }
                    break;
                case STRETCH:
                    g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
                    break;
                default:
                    g.drawImage(backgroundImage, getWidth() - w, getHeight() - h, this);
            }
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            if (headerText == null || headerText.length() == 0) {
                return;
            }
            g.setFont(getFont().deriveFont(Font.BOLD));
            FontMetrics metrics = g.getFontMetrics();
            g.setColor(new Color(0, 0, 0, 96));
            g.drawString(headerText, getWidth() - metrics.stringWidth(headerText) - 8, getHeight() - metrics.getDescent() - 6);
        }
    }
}
