/* Stand-in for the client framework's category (a named colour users tag items with). */
package com.uvc.data;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class CategoryData {
    public enum ViewType { CONTACT }

    private final int code;
    private final String name;
    private final Color color;

    public CategoryData(int code, String name, Color color) {
        this.code = code;
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The categories named in a comma-separated list, in list order; names not among the known
     * categories are kept (without colour) only when keepUnknown is set.
     */
    public static CategoryData[] getCagoriesFromString(CategoryData[] known, String names, boolean keepUnknown) {
        List<CategoryData> result = new ArrayList<CategoryData>();
        if (names == null) {
            return new CategoryData[0];
        }
        for (String part : names.split(",")) {
            String wanted = part.trim();
            if (wanted.length() == 0) {
                continue;
            }
            CategoryData match = null;
            for (int i = 0; known != null && i < known.length && match == null; i++) {
                if (known[i] != null && wanted.equalsIgnoreCase(known[i].name)) {
                    match = known[i];
                }
            }
            if (match != null) {
                result.add(match);
            } else if (keepUnknown) {
                result.add(new CategoryData(0, wanted, null));
            }
        }
        return result.toArray(new CategoryData[result.size()]);
    }

    /** A strip of colour squares, one per coloured category, at most width wide; null when none. */
    public static ImageIcon getIcon(CategoryData[] categories, int width, int height) {
        List<Color> colors = new ArrayList<Color>();
        for (int i = 0; categories != null && i < categories.length; i++) {
            if (categories[i] != null && categories[i].color != null) {
                colors.add(categories[i].color);
            }
        }
        if (colors.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        int size = Math.max(1, height - 2);
        int count = Math.min(colors.size(), Math.max(1, width / (size + 1)));
        BufferedImage image = new BufferedImage(count * (size + 1), height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < count; i++) {
            int x = i * (size + 1);
            g.setColor(colors.get(i));
            g.fillRect(x, 1, size, size);
            g.setColor(colors.get(i).darker());
            g.drawRect(x, 1, size - 1, size - 1);
        }
        g.dispose();
        return new ImageIcon(image);
    }
}
