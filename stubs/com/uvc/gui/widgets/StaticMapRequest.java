/* Stand-in for the client framework's static map request. There is no map service here: fetch() answers a blank image of the asked size. */
package com.uvc.gui.widgets;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class StaticMapRequest {
    private int width = 400;
    private int height = 300;

    /** The address and the map type would go to the map service; without one they are not needed. */
    public StaticMapRequest(String street, String city, String country) {
    }

    public StaticMapRequest setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public StaticMapRequest setMapType(String mapType) {
        return this;
    }

    public Image fetch() {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(235, 235, 235));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }
}
