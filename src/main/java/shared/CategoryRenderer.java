package shared;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the categories combo: a CategoryItem shows its name and, when icons are shown, its
 * colour square. Other entries (such as "All") show as text.
 */
public class CategoryRenderer extends DefaultListCellRenderer {
    private final boolean showIcons;

    public CategoryRenderer(boolean showIcons) {
        this.showIcons = showIcons;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (showIcons && value instanceof CategoryItem) {
            setIcon(((CategoryItem) value).getIcon());
        }
        return this;
    }
}
