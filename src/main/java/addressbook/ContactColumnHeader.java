package addressbook;

import app.contact.ContactBrowserPanel;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.UserInfoData;
import com.uvc.ui.table.ColumnInfo;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;
import model.CustomField;
import model.LinkedItemLoader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The column header of the contact list. It sets the table's columns up from the ColumnInfo
 * descriptions (title or icon, width, editor), adds one column per custom field of the users'
 * templates (model index columns.length and up), shows and hides columns (the Headers menu and
 * the button in the scroll pane's corner), and keeps the sort column: a click on a header sorts by
 * it, a second click reverses the order. The layout is read by loadColumns and written back by
 * clear.
 */
public class ContactColumnHeader extends JTableHeader {
    private static final String BUNDLE = "Resources/LocaleInfo";

    private final ColumnInfo[] columns;
    private final AbstractApplication application;
    private final int moduleCode;
    /** The custom fields that have a column, in column order. */
    private List customFields = new ArrayList();
    /** The columns taken out of the column model, kept to be shown again. */
    private final List hiddenColumns = new ArrayList();
    private int sortColumn = -1;
    private boolean ascending = true;
    private PreferenceProperties properties;
    private String propertyKey;
    private String savedLayout;
    /** Set once the custom-field columns have been placed as the saved layout says. */
    private boolean customColumnsPlaced;

    public ContactColumnHeader(ColumnInfo[] columns, AbstractApplication application, int moduleCode) {
        this.columns = columns;
        this.application = application;
        this.moduleCode = moduleCode;
        setReorderingAllowed(true);
        setDefaultRenderer(new HeaderRenderer(getDefaultRenderer()));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && getResizingColumn() == null) {
                    int viewColumn = columnAtPoint(e.getPoint());
                    if (viewColumn >= 0) {
                        int column = getColumnModel().getColumn(viewColumn).getModelIndex();
                        setSort(column, column != sortColumn || !ascending);
                    }
                }
            }
        });
    }

    /**
     * Takes over the table's column model and sets its columns up. The table no longer makes its
     * own columns, so hidden ones stay hidden.
     */
    @Override
    public void setTable(JTable table) {
        super.setTable(table);
        if (table == null) {
            return;
        }
        setColumnModel(table.getColumnModel());
        table.setAutoCreateColumnsFromModel(false);
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            if (column.getModelIndex() < columns.length) {
                setUp(column, columns[column.getModelIndex()]);
            }
        }
        applyLayout(null);
    }

    private static void setUp(TableColumn column, ColumnInfo info) {
        column.setHeaderValue(info);
        column.setIdentifier(info.id);
        column.setMinWidth(info.resizable ? info.minWidth : info.width);
        column.setPreferredWidth(info.width);
        if (!info.resizable) {
            column.setMaxWidth(info.width);
        }
        column.setResizable(info.resizable);
        column.setCellEditor(info.editor);
    }

    /**
     * The corner of the scroll pane above the vertical scroll bar gets a button listing the
     * columns to show.
     */
    public void setScrollPane(JScrollPane scrollPane) {
        final JButton button = new JButton("\u2261");
        button.setMargin(new java.awt.Insets(0, 0, 0, 0));
        button.setFocusable(false);
        button.setToolTipText(LocaleUtils.getString(BUNDLE, "Headers"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JPopupMenu menu = new JPopupMenu();
                for (int i = 0; i < getColumnCount(); i++) {
                    menu.add(createVisibilityItem(i));
                }
                menu.show(button, 0, button.getHeight());
            }
        });
        scrollPane.setCorner(JScrollPane.UPPER_TRAILING_CORNER, button);
    }

    /**
     * Reads the layout stored under key (see clear) and applies it; without one, the columns
     * flagged visible are shown in their order.
     */
    public void loadColumns(PreferenceProperties properties, String key) {
        this.properties = properties;
        this.propertyKey = key;
        savedLayout = properties.getString(null, key, null);
        applyLayout(savedLayout);
        String[] sort = StringUtils.split(properties.getString(null, key + ".Sort", ""), ':');
        sortColumn = sort.length > 0 ? indexOf(sort[0]) : -1;
        ascending = sort.length < 2 || !"0".equals(sort[1]);
        repaint();
    }

    /**
     * Makes a column for each field of the users' custom-field templates that is not hidden, once
     * per field name. Called from another thread, the work is passed to the event thread.
     */
    public void setContacts(final UserInfoData[] users) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setContacts(users);
                }
            });
            return;
        }
        List fields = new ArrayList();
        List names = new ArrayList();
        for (int i = 0; i < users.length; i++) {
            String template = application.getUserPreferenceData().getModuleCustomFieldsTemplate(moduleCode, users[i].getUserCode());
            List list = template == null ? null : LinkedItemLoader.parseTemplate(template);
            for (int j = 0; list != null && j < list.size(); j++) {
                CustomField field = (CustomField) list.get(j);
                if (!field.hidden && !names.contains(field.name)) {
                    names.add(field.name);
                    fields.add(field);
                }
            }
        }
        String layout = customColumnsPlaced ? getColumnLayout() : savedLayout;
        customColumnsPlaced = true;
        removeCustomColumns();
        customFields = fields;
        for (int i = 0; i < fields.size(); i++) {
            CustomField field = (CustomField) fields.get(i);
            TableColumn column = new TableColumn(columns.length + i, 80);
            column.setHeaderValue(new ColumnInfo(null, field.label, 80, 10, false));
            column.setIdentifier("cf:" + field.name);
            hiddenColumns.add(column);
        }
        applyLayout(layout);
    }

    /**
     * Stores the layout where loadColumns read it, then drops the custom-field columns.
     */
    public void clear() {
        if (properties != null) {
            savedLayout = getColumnLayout();
            properties.setString(null, propertyKey, savedLayout);
            properties.setString(null, propertyKey + ".Sort", sortColumn < 0 ? null : idOf(sortColumn) + ':' + (ascending ? 1 : 0));
        }
        removeCustomColumns();
        customFields = new ArrayList();
        customColumnsPlaced = false;
    }

    /**
     * The model index of the column the list is sorted by, -1 for none.
     */
    public int getSortColumn() {
        return sortColumn;
    }

    public boolean isAscending() {
        return ascending;
    }

    /**
     * The value of the custom field that column (columns.length and up) shows, taken from a
     * contact's stored values; defaultValue when the contact has none.
     */
    public String getCustomFieldValue(int column, String customFieldValues, String defaultValue) {
        int index = column - columns.length;
        if (index < 0 || index >= customFields.size() || customFieldValues == null || customFieldValues.length() == 0) {
            return defaultValue;
        }
        Document doc = LinkedItemLoader.parseDocument(customFieldValues);
        if (doc == null) {
            return defaultValue;
        }
        String name = ((CustomField) customFields.get(index)).name;
        NodeList nodes = doc.getElementsByTagName("Field");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (name.equals(element.getAttribute("name"))) {
                return element.getTextContent();
            }
        }
        return defaultValue;
    }

    /**
     * One check item per column; the tree column (model index 1) cannot be hidden.
     */
    public void fillHeadersMenu(JMenu menu) {
        menu.removeAll();
        for (int i = 0; i < getColumnCount(); i++) {
            menu.add(createVisibilityItem(i));
        }
    }

    /**
     * One item per shown column, then the two directions.
     */
    public void fillSortMenu(JMenu menu) {
        menu.removeAll();
        ButtonGroup columnGroup = new ButtonGroup();
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            final int column = model.getColumn(i).getModelIndex();
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(getMenuText(column), column == sortColumn);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setSort(column, ascending);
                }
            });
            columnGroup.add(item);
            menu.add(item);
        }
        menu.addSeparator();
        ButtonGroup orderGroup = new ButtonGroup();
        JRadioButtonMenuItem up = new JRadioButtonMenuItem(LocaleUtils.getString(BUNDLE, "Ascending"), ascending);
        up.setEnabled(sortColumn >= 0);
        up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSort(sortColumn, true);
            }
        });
        JRadioButtonMenuItem down = new JRadioButtonMenuItem(LocaleUtils.getString(BUNDLE, "Descending"), !ascending);
        down.setEnabled(sortColumn >= 0);
        down.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSort(sortColumn, false);
            }
        });
        orderGroup.add(up);
        orderGroup.add(down);
        menu.add(up);
        menu.add(down);
    }

    /**
     * The number of columns, shown or not.
     */
    private int getColumnCount() {
        return columns.length + customFields.size();
    }

    private JCheckBoxMenuItem createVisibilityItem(final int column) {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(getMenuText(column), findShown(column) != null);
        item.setEnabled(column != 1);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setShown(column, item.isSelected());
            }
        });
        return item;
    }

    private String getMenuText(int column) {
        if (column < columns.length) {
            return columns[column].getMenuText();
        }
        return ((CustomField) customFields.get(column - columns.length)).label;
    }

    private void setSort(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        repaint();
        ContactBrowserPanel panel = (ContactBrowserPanel) SwingUtilities.getAncestorOfClass(ContactBrowserPanel.class, table);
        if (panel != null) {
            panel.onRefresh(RefreshScreenInterface.RefreshType.NORMAL);
        }
    }

    private TableColumn findShown(int modelIndex) {
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumn(i).getModelIndex() == modelIndex) {
                return model.getColumn(i);
            }
        }
        return null;
    }

    private TableColumn findHidden(int modelIndex) {
        for (int i = 0; i < hiddenColumns.size(); i++) {
            TableColumn column = (TableColumn) hiddenColumns.get(i);
            if (column.getModelIndex() == modelIndex) {
                return column;
            }
        }
        return null;
    }

    /**
     * A column shown again goes after the shown columns with a lower model index.
     */
    private void setShown(int modelIndex, boolean shown) {
        TableColumnModel model = getColumnModel();
        TableColumn column = shown ? findHidden(modelIndex) : findShown(modelIndex);
        if (column == null) {
            return;
        }
        if (!shown) {
            model.removeColumn(column);
            hiddenColumns.add(column);
            if (sortColumn == modelIndex) {
                sortColumn = -1;
            }
            return;
        }
        hiddenColumns.remove(column);
        int position = 0;
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumn(i).getModelIndex() < modelIndex) {
                position = i + 1;
            }
        }
        model.addColumn(column);
        model.moveColumn(model.getColumnCount() - 1, position);
    }

    private void removeCustomColumns() {
        for (int i = 0; i < customFields.size(); i++) {
            int modelIndex = columns.length + i;
            TableColumn column = findShown(modelIndex);
            if (column != null) {
                getColumnModel().removeColumn(column);
            }
            column = findHidden(modelIndex);
            if (column != null) {
                hiddenColumns.remove(column);
            }
            if (sortColumn == modelIndex) {
                sortColumn = -1;
            }
        }
    }

    private String idOf(int modelIndex) {
        if (modelIndex < columns.length) {
            return columns[modelIndex].id;
        }
        return "cf:" + ((CustomField) customFields.get(modelIndex - columns.length)).name;
    }

    /**
     * The model index of the column with that id, -1 if there is none.
     */
    private int indexOf(String id) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (idOf(i).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The shown columns in view order, as "id:width" entries separated by commas.
     */
    private String getColumnLayout() {
        StringBuilder layout = new StringBuilder();
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (i > 0) {
                layout.append(',');
            }
            TableColumn column = model.getColumn(i);
            layout.append(idOf(column.getModelIndex())).append(':').append(column.getWidth());
        }
        return layout.toString();
    }

    /**
     * Shows the columns layout names, in its order and widths, and hides the others; a null layout
     * shows the columns flagged visible. The tree column is always shown.
     */
    private void applyLayout(String layout) {
        List shown = new ArrayList();
        List widths = new ArrayList();
        if (layout != null && layout.length() > 0) {
            String[] entries = StringUtils.split(layout, ',');
            for (int i = 0; i < entries.length; i++) {
                int colon = entries[i].lastIndexOf(':');
                int column = indexOf(colon < 0 ? entries[i] : entries[i].substring(0, colon));
                if (column >= 0 && !shown.contains(Integer.valueOf(column))) {
                    shown.add(Integer.valueOf(column));
                    widths.add(Integer.valueOf(colon < 0 ? -1 : NumberUtils.parseInt(entries[i].substring(colon + 1), -1)));
                }
            }
        } else {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].visible) {
                    shown.add(Integer.valueOf(i));
                    widths.add(Integer.valueOf(-1));
                }
            }
        }
        if (!shown.contains(Integer.valueOf(1))) {
            shown.add(Math.min(1, shown.size()), Integer.valueOf(1));
            widths.add(Math.min(1, widths.size()), Integer.valueOf(-1));
        }
        for (int i = 0; i < getColumnCount(); i++) {
            setShown(i, shown.contains(Integer.valueOf(i)));
        }
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < shown.size(); i++) {
            int modelIndex = ((Integer) shown.get(i)).intValue();
            for (int j = i; j < model.getColumnCount(); j++) {
                if (model.getColumn(j).getModelIndex() == modelIndex) {
                    model.moveColumn(j, i);
                    int width = ((Integer) widths.get(i)).intValue();
                    if (width > 0 && model.getColumn(i).getResizable()) {
                        model.getColumn(i).setPreferredWidth(width);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws a header with its title, or its icon when it has no title, and marks the sort column
     * with the look's sort arrow.
     */
    private final class HeaderRenderer implements TableCellRenderer {
        private final TableCellRenderer base;

        HeaderRenderer(TableCellRenderer base) {
            this.base = base;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component component = base.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (!(component instanceof JLabel)) {
                return component;
            }
            JLabel label = (JLabel) component;
            Icon icon = null;
            String toolTip = null;
            if (value instanceof ColumnInfo) {
                ColumnInfo info = (ColumnInfo) value;
                if (info.toString().length() == 0) {
                    icon = info.icon;
                }
                toolTip = info.getToolTipText();
            }
            int modelIndex = table == null || column < 0 ? -1 : table.convertColumnIndexToModel(column);
            if (modelIndex >= 0 && modelIndex == sortColumn) {
                Icon arrow = UIManager.getIcon(ascending ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
                if (icon == null) {
                    icon = arrow;
                    label.setHorizontalTextPosition(JLabel.LEADING);
                }
            }
            label.setIcon(icon);
            label.setToolTipText(toolTip);
            return label;
        }
    }
}
