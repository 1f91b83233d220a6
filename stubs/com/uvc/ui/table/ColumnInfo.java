/*
 * Stand-in for the client framework's table column description. The title is a locale bundle key
 * (with a null bundle, the text itself); icon and editor are set by the table's owner.
 */
package com.uvc.ui.table;

import com.uvc.utils.LocaleUtils;

import javax.swing.Icon;
import javax.swing.table.TableCellEditor;

public class ColumnInfo {
    public final String bundle;
    public final String key;
    public final int width;
    public final boolean resizable;
    public final int minWidth;
    /** Shown when the user has not chosen the columns. */
    public final boolean visible;
    public final String toolTipKey;
    public final String menuKey;
    /** Names the column in saved column settings. */
    public final String id;
    public final int sortOrder;
    public Icon icon;
    public TableCellEditor editor;

    public ColumnInfo(String bundle, String key, int width, int minWidth, boolean visible) {
        this(bundle, key, width, true, minWidth, visible, null, null, key, key, 0);
    }

    /** For a column whose header shows an icon: its tool tip and menu names come from the bundle. */
    public ColumnInfo(String bundle, String key, int width, boolean resizable, int minWidth, boolean visible, Icon icon,
            String toolTipKey, String menuKey, String id, int sortOrder) {
        this.bundle = bundle;
        this.key = key;
        this.width = width;
        this.resizable = resizable;
        this.minWidth = minWidth;
        this.visible = visible;
        this.icon = icon;
        this.toolTipKey = toolTipKey;
        this.menuKey = menuKey;
        this.id = id;
        this.sortOrder = sortOrder;
    }

    public String getToolTipText() {
        return toolTipKey == null ? null : text(toolTipKey);
    }

    /** The column's name in menus: the title, or for an icon column its menu name. */
    public String getMenuText() {
        return text(menuKey);
    }

    @Override
    public String toString() {
        return text(key);
    }

    private String text(String k) {
        if (k == null || k.length() == 0) {
            return "";
        }
        return bundle == null ? k : LocaleUtils.getString(bundle, k);
    }
}
