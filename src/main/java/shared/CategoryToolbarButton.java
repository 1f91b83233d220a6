package shared;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.ui.ToolbarButtonBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Toolbar button for categories. Pressing it opens a menu: the button's own action (the
 * category dialog) first, then one entry per category. Choosing a category sends the command
 * prefix followed by the category name to the listener, e.g. "CategoryTypeActionBusiness".
 */
public class CategoryToolbarButton extends ToolbarButtonBase {
    private final String commandPrefix;
    private final ActionListener listener;
    private final AbstractApplication application;
    private final CategoryData.ViewType viewType;
    private CategoryData[] categories;

    public CategoryToolbarButton(Action action, String commandPrefix, ActionListener listener, AbstractApplication application,
            CategoryData.ViewType viewType) {
        this.commandPrefix = commandPrefix;
        this.listener = listener;
        this.application = application;
        this.viewType = viewType;
        setAction(action);
    }

    /**
     * Until this is called, the menu lists the categories of the user's preferences.
     */
    public void setCategories(CategoryData[] categories) {
        this.categories = categories;
    }

    /**
     * With no categories the action runs at once; otherwise the menu opens below the button.
     */
    @Override
    protected void fireActionPerformed(ActionEvent event) {
        CategoryData[] list = categories != null ? categories : application.getUserPreferenceData().getCategoryData(viewType);
        if (list == null || list.length == 0) {
            super.fireActionPerformed(event);
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        JMenuItem dialogItem = new JMenuItem(getAction());
        dialogItem.setIcon(null);
        menu.add(dialogItem);
        menu.addSeparator();
        for (int i = 0; i < list.length; i++) {
            CategoryItem item = new CategoryItem(list[i], 14);
            JMenuItem menuItem = new JMenuItem(item.toString(), item.getIcon());
            menuItem.setActionCommand(commandPrefix + item.toString());
            menuItem.addActionListener(listener);
            menu.add(menuItem);
        }
        menu.applyComponentOrientation(getComponentOrientation());
        menu.show(this, 0, getHeight());
    }
}
