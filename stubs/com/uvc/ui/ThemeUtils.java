/* Stand-in for the client framework's theme helpers: the stand-in client has one plain theme, taken from the look and feel. */
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;
import javax.swing.border.Border;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** 0 panel background, 1 content (list, text) background, 2 selection background, 3 line colour. */
    public static Color[] getThemeColors() {
        return new Color[] {
            color("Panel.background", Color.LIGHT_GRAY),
            color("List.background", Color.WHITE),
            color("List.selectionBackground", Color.BLUE),
            color("Separator.foreground", Color.GRAY)
        };
    }

    /** factor below 1 darkens, above 1 brightens. */
    public static Color adjustBrightness(Color color, float factor) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        float brightness = Math.max(0f, Math.min(1f, hsb[2] * factor));
        return new Color(Color.HSBtoRGB(hsb[0], hsb[1], brightness));
    }

    /** The key that deletes the selection: Delete, and on the Mac also Backspace. */
    public static boolean isDeleteKey(int keyCode) {
        return keyCode == KeyEvent.VK_DELETE
                || keyCode == KeyEvent.VK_BACK_SPACE && System.getProperty("os.name", "").startsWith("Mac");
    }

    /** Fills the clip with the content background, or the panel background when panel is set. */
    public static void paintBackground(Graphics g, boolean panel) {
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            return;
        }
        Color saved = g.getColor();
        g.setColor(getThemeColors()[panel ? 0 : 1]);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(saved);
    }

    /** Text is drawn antialiased, and with shapes set also lines and shapes. */
    public static void setupGraphics(Graphics g, boolean shapes) {
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            if (shapes) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
    }

    /** A 12-pixel status dot: green when on, grey when off. */
    public static Image getStatusImage(boolean on) {
        BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        setupGraphics(g, true);
        g.setColor(on ? new Color(0, 160, 0) : Color.GRAY);
        g.fillOval(1, 1, 10, 10);
        g.dispose();
        return image;
    }

    /** Rejects the drop, or ends it as failed when it was already accepted. */
    public static void rejectDrop(DropTargetDropEvent event) {
        try {
            event.rejectDrop();
        } catch (InvalidDnDOperationException e) {
            event.dropComplete(false);
        }
    }

    /** Shows the popup at point of invoker, in the invoker's orientation. */
    public static void showPopupMenu(JPopupMenu menu, Component invoker, Point point) {
        menu.applyComponentOrientation(invoker.getComponentOrientation());
        menu.show(invoker, point.x, point.y);
    }

    /**
     * Themes a window: with background set its content gets the panel background, with orientation
     * set it takes the locale's orientation.
     */
    public static void applyTheme(Component window, boolean background, boolean orientation) {
        if (background && window instanceof RootPaneContainer) {
            ((RootPaneContainer) window).getContentPane().setBackground(getThemeColors()[0]);
        }
        if (orientation) {
            window.applyComponentOrientation(LocaleUtils.getComponentOrientation());
        }
    }

    /** The stand-in's one theme draws panel borders. */
    public static boolean isBorderlessTheme() {
        return false;
    }

    /** The stand-in has no custom theme, only the look and feel's. */
    public static boolean isCustomTheme() {
        return false;
    }

    /** Lines in the line colour on the chosen sides; padded adds two pixels of space inside them. */
    public static void setPanelBorders(JComponent panel, boolean top, boolean left, boolean bottom, boolean right, boolean padded) {
        Border lines = BorderFactory.createMatteBorder(top ? 1 : 0, left ? 1 : 0, bottom ? 1 : 0, right ? 1 : 0, getThemeColors()[3]);
        panel.setBorder(padded ? BorderFactory.createCompoundBorder(lines, BorderFactory.createEmptyBorder(2, 2, 2, 2)) : lines);
    }

    private static Color color(String key, Color fallback) {
        Color color = UIManager.getColor(key);
        return color != null ? new Color(color.getRGB(), true) : fallback;
    }
}
