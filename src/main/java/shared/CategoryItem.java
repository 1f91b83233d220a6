package shared;

import com.uvc.data.CategoryData;

import javax.swing.Icon;

/**
 * A category as an entry of a combo box: its name, shown with a square of its colour. The name
 * is what toString returns, and ContactFilter compares it with the contact's categories.
 */
public class CategoryItem {
    private final CategoryData category;
    private final Icon icon;
    private final boolean assigned;

    public CategoryItem(CategoryData category, int iconSize) {
        this(category, iconSize, false);
    }

    /**
     * assigned: the contact being edited has this category already.
     */
    public CategoryItem(CategoryData category, int iconSize, boolean assigned) {
        this.category = category;
        this.icon = CategoryData.getIcon(new CategoryData[]{category}, iconSize, iconSize);
        this.assigned = assigned;
    }

    public boolean isAssigned() {
        return assigned;
    }

    /**
     * Null when the category has no colour.
     */
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return category.getName();
    }
}
