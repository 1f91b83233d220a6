/* Stand-in for the client framework's combo box (a plain JComboBox) with width limits and a wider popup. */
package com.uvc.ui;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

@SuppressWarnings({"rawtypes", "unchecked"})
public class StyledComboBox extends JComboBox {
    private int minWidth;
    private int maxWidth;
    private int popupWidth;
    private boolean sizingPopup;

    public StyledComboBox() {
        super();
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
                // The popup is sized from getSize() right after this event; see getSize().
                if (popupWidth > 0) {
                    sizingPopup = true;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            sizingPopup = false;
                        }
                    });
                }
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
            }

            public void popupMenuCanceled(PopupMenuEvent event) {
            }
        });
    }

    public StyledComboBox(int minWidth) {
        this();
        this.minWidth = minWidth;
    }

    public void setMinWidth(int width) {
        minWidth = width;
        revalidate();
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
        revalidate();
    }

    /** The drop-down list is at least this wide, even when the box is narrower. */
    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    @Override
    public Dimension getPreferredSize() {
        return limit(super.getPreferredSize());
    }

    @Override
    public Dimension getMaximumSize() {
        Dimension size = super.getMaximumSize();
        if (maxWidth > 0) {
            size = new Dimension(maxWidth, getPreferredSize().height);
        }
        return size;
    }

    @Override
    public Dimension getSize() {
        Dimension size = super.getSize();
        if (sizingPopup && size.width < popupWidth) {
            size.width = popupWidth;
        }
        return size;
    }

    private Dimension limit(Dimension size) {
        Dimension result = new Dimension(size);
        if (minWidth > 0 && result.width < minWidth) {
            result.width = minWidth;
        }
        if (maxWidth > 0 && result.width > maxWidth) {
            result.width = maxWidth;
        }
        return result;
    }
}
