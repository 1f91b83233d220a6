/* Stand-in for the client framework's colour button: shows a colour swatch; a click opens a colour chooser. */
package com.uvc.ui.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public class ColorButton extends JButton {
    private Color color = Color.white;

    public ColorButton() {
        super();
        setIcon(new Swatch());
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color chosen = JColorChooser.showDialog(ColorButton.this, getText(), color);
                if (chosen != null) {
                    setColor(chosen, getText());
                }
            }
        });
    }

    /** label: the button's text beside the swatch (null for none). */
    public void setColor(Color color, String label) {
        this.color = color != null ? color : Color.white;
        setText(label);
        repaint();
    }

    public void setRgb(int rgb) {
        color = new Color(rgb);
        repaint();
    }

    public int getRgb() {
        return color.getRGB();
    }

    private final class Swatch implements Icon {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
            g.setColor(Color.gray);
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }

        public int getIconWidth() {
            return 24;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
