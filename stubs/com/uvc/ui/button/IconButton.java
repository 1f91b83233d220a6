/* Stand-in for the client framework's icon button: a JButton whose icon is given by name (see IconLoader) and shown at a given size. */
package com.uvc.ui.button;

import com.uvc.ui.icon.IconLoader;
import com.uvc.ui.image.ImageScaler;
import com.uvc.ui.widgets.IconButtonStyle;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class IconButton extends JButton {
    private final int iconSize;

    public IconButton() {
        this.iconSize = 0;
    }

    /** A button with a built-in icon of the given size (none for Icon2.DEFAULT). */
    public IconButton(Icon2 icon, int iconSize) {
        this.iconSize = iconSize;
        if (icon != Icon2.DEFAULT) {
            setIconName(icon.name());
        }
    }

    public IconButton(IconButtonStyle style, int iconSize) {
        this.iconSize = iconSize;
    }

    public void setIconName(String name) {
        if (name == null) {
            setIcon(null);
            return;
        }
        ImageIcon icon = IconLoader.getIcon(name);
        if (iconSize > 0 && icon.getIconWidth() != iconSize) {
            icon = ImageScaler.scale(icon, iconSize, iconSize, true);
        }
        setIcon(icon);
    }
}
