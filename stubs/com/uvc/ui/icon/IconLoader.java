/*
 * Stand-in for the client framework's icon loader. The module's images are missing art, so every
 * name answers a blank placeholder icon: of the size the name ends with (e.g. "Calendar16",
 * "ArtisticMan32"), else 16 pixels.
 */
package com.uvc.ui.icon;

import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.ImageIcon;

public final class IconLoader {
    private IconLoader() {
    }

    public static ImageIcon getIcon(String name) {
        int size = sizeOf(name);
        ImageIcon icon = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
        icon.setDescription(name);
        return icon;
    }

    /** A theme icon: the theme's properties may name another image; the stand-in answers the placeholder. */
    public static ImageIcon getIcon(String name, Class owner, Properties themeProperties, boolean useDefault) {
        return getIcon(name);
    }

    private static int sizeOf(String name) {
        if (name == null) {
            return 16;
        }
        int start = name.length();
        while (start > 0 && Character.isDigit(name.charAt(start - 1))) {
            start--;
        }
        if (start == name.length() || name.length() - start > 3) {
            return 16;
        }
        int size = Integer.parseInt(name.substring(start));
        return size >= 8 ? size : 16;
    }
}
