/* Stand-in for the client framework's image scaler. */
package com.uvc.ui.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public final class ImageScaler {
    private ImageScaler() {
    }

    /** The image scaled to width x height; keepAspect fits it inside that box without stretching. */
    public static Image scale(Image image, int width, int height, boolean keepAspect) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if (w <= 0 || h <= 0) {
            return image;
        }
        int targetW = width;
        int targetH = height;
        if (keepAspect) {
            double factor = Math.min((double) width / w, (double) height / h);
            targetW = Math.max(1, (int) Math.round(w * factor));
            targetH = Math.max(1, (int) Math.round(h * factor));
        }
        BufferedImage result = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, targetW, targetH, null);
        g.dispose();
        return result;
    }

    public static ImageIcon scale(ImageIcon icon, int width, int height, boolean keepAspect) {
        return new ImageIcon(scale(icon.getImage(), width, height, keepAspect));
    }
}
