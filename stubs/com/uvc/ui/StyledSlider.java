/* Stand-in for the client framework's slider (a plain JSlider) of a given width. */
package com.uvc.ui;

import java.awt.Dimension;

import javax.swing.JSlider;

public class StyledSlider extends JSlider {
    private final int width;

    public StyledSlider(int width) {
        super();
        this.width = width;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return new Dimension(width, size.height);
    }
}
