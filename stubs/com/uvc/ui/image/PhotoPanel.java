/*
 * Stand-in for the client framework's photo panel: shows a picture in a fixed-size frame at a
 * zoom factor. A double click picks a picture file. The picture counts as modified when the user
 * picked one or zoomed it; writeImage writes what the frame shows.
 */
package com.uvc.ui.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PhotoPanel extends JPanel {
    private final int frameWidth;
    private final int frameHeight;
    private Image image;
    private float zoom = 1.0f;
    private boolean modified;

    public PhotoPanel(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
        setPreferredSize(new Dimension(width, height));
        setMinimumSize(getPreferredSize());
        setBackground(Color.white);
        setBorder(BorderFactory.createLineBorder(Color.lightGray));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && isEnabled()) {
                    choosePicture();
                }
            }
        });
    }

    /** Shows a picture as loaded; this is not a modification. */
    public void setImage(Image image) {
        this.image = image;
        modified = false;
        repaint();
    }

    public boolean isModified() {
        return modified;
    }

    /** 1.0 fits the picture into the frame; larger values enlarge it around its centre. */
    public void setZoom(float zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            modified = modified || image != null;
            repaint();
        }
    }

    /** Writes the framed picture in the given ImageIO format (e.g. "jpg"); nothing without a picture. */
    public void writeImage(String format, OutputStream out) {
        if (image == null) {
            return;
        }
        BufferedImage framed = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = framed.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, frameWidth, frameHeight);
        drawPicture(g, frameWidth, frameHeight);
        g.dispose();
        try {
            ImageIO.write(framed, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void choosePicture() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Images", ImageIO.getReaderFileSuffixes()));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                Image picked = ImageIO.read(chooser.getSelectedFile());
                if (picked != null) {
                    image = picked;
                    modified = true;
                    repaint();
                }
            } catch (IOException e) {
                // an unreadable file leaves the picture as it was
            }
        }
    }

    private void drawPicture(Graphics2D g, int width, int height) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if (w <= 0 || h <= 0) {
            return;
        }
        double factor = Math.min((double) width / w, (double) height / h) * zoom;
        int drawW = (int) Math.round(w * factor);
        int drawH = (int) Math.round(h * factor);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, (width - drawW) / 2, (height - drawH) / 2, drawW, drawH, null);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.clipRect(0, 0, getWidth(), getHeight());
            drawPicture(g2, getWidth(), getHeight());
            g2.dispose();
        }
    }
}
