package shared;

import app.contact.ContactFieldTableModel;
import app.contact.SearchPanel;
import com.uvc.core.AbstractApplication;
import com.uvc.utils.LocaleUtils;
import model.FieldEntry;
import model.SearchCriterion;
import resources.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Edits a SearchView: the list of its criteria, a row to add one (field, operator, value) and
 * whether a contact must meet all criteria or any. Changes reach the view only through
 * applyChanges, so a search running meanwhile keeps a consistent view. Around the editor it shows
 * the address book choice on the left and, when given, a row above and a column on the right
 * (in the module: the saved-search choice, and the search and save buttons).
 */
public class SearchViewPanel extends JPanel {
    /** The field codes offered, see SearchCriterion; 17 searches the same columns as 16. */
    private static final int[] FIELDS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18};
    private static final String[] FIELD_KEYS = {"Name", "Notes", "Birthday", "Home_Phone", "Work_Phone", "Cell_Phone", "Email",
            "Work_Email", "Home_Email", "Company", "URL", "Work_URL", "Home_Fax", "Work_Fax", "Pager", "Personal/Business",
            "Address", "Custom_Fields"};
    private static final String[] OPERATOR_KEYS = {"Contains", "Does_Not_Contain", "Is", "Is_Not", "Starts_With", "Ends_With"};
    private static final String BUNDLE = "Resources/Contact/LocaleInfo";

    private SearchView view;
    private final DefaultListModel criteriaModel = new DefaultListModel();
    private final JList criteriaList = new JList(criteriaModel);
    private final JComboBox fieldCombo = new JComboBox();
    private final JComboBox operatorCombo = new JComboBox();
    /** Gives the value editor of the chosen field and operator: text, or a date or choice editor. */
    private final ContactFieldTableModel fieldModel;
    private final JPanel valueHolder = new JPanel(new BorderLayout());
    private Component valueEditor;
    private final JRadioButton matchAllButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "Match_All_Criteria"));
    private final JRadioButton matchAnyButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "Match_Any_Criterion"));

    public SearchViewPanel(SearchView view, SearchPanel searchPanel, JComponent topRow, JComponent sideColumn,
            AbstractApplication application) {
        super(new BorderLayout(6, 4));
        for (int i = 0; i < FIELD_KEYS.length; i++) {
            fieldCombo.addItem(LocaleUtils.getString(BUNDLE, FIELD_KEYS[i]));
        }
        for (int i = 0; i < OPERATOR_KEYS.length; i++) {
            operatorCombo.addItem(LocaleUtils.getString(BUNDLE, OPERATOR_KEYS[i]));
        }
        criteriaList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, describe((SearchCriterion) value), index, isSelected, cellHasFocus);
            }
        });
        fieldModel = new ContactFieldTableModel(application);
        valueHolder.setPreferredSize(new JTextField(12).getPreferredSize());
        showValueEditor();
        ((JTextField) valueEditor).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addTypedCriterion();
            }
        });
        fieldCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showValueEditor();
            }
        });
        operatorCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showValueEditor();
            }
        });
        JButton addButton = new JButton(LocaleUtils.getString(BUNDLE, "Add"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addTypedCriterion();
            }
        });
        JButton removeButton = new JButton(LocaleUtils.getString(BUNDLE, "Remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeSelectedCriteria();
            }
        });
        ButtonGroup group = new ButtonGroup();
        group.add(matchAllButton);
        group.add(matchAnyButton);

        JPanel editRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        editRow.add(fieldCombo);
        editRow.add(operatorCombo);
        editRow.add(valueHolder);
        editRow.add(addButton);
        editRow.add(removeButton);
        JPanel matchRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        matchRow.add(matchAllButton);
        matchRow.add(matchAnyButton);
        JPanel controls = new JPanel(new BorderLayout());
        controls.add(editRow, BorderLayout.NORTH);
        controls.add(matchRow, BorderLayout.SOUTH);
        JPanel editor = new JPanel(new BorderLayout(0, 4));
        editor.add(new JScrollPane(criteriaList), BorderLayout.CENTER);
        editor.add(controls, BorderLayout.SOUTH);
        add(editor, BorderLayout.CENTER);
        if (searchPanel != null) {
            searchPanel.setPreferredSize(new Dimension(150, 60));
            add(searchPanel, BorderLayout.WEST);
        }
        if (topRow != null) {
            add(topRow, BorderLayout.NORTH);
        }
        if (sideColumn != null) {
            JPanel side = new JPanel(new BorderLayout());
            side.add(sideColumn, BorderLayout.NORTH);
            add(side, BorderLayout.EAST);
        }
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setSearchView(view);
    }

    /**
     * The view being edited. Edits not applied yet are not in it.
     */
    public SearchView getSearchView() {
        return view;
    }

    /**
     * Shows the view for editing; later applyChanges calls change that same object.
     */
    public void setSearchView(SearchView view) {
        this.view = view;
        criteriaModel.clear();
        for (int i = 0; i < view.criteria.size(); i++) {
            criteriaModel.addElement(view.criteria.get(i));
        }
        criteriaList.setVisibleRowCount(Math.max(view.rowCount, 3));
        fieldCombo.setSelectedIndex(Math.max(0, indexOfField(view.defaultField)));
        operatorCombo.setSelectedIndex(0);
        showValueEditor();
        if (isTextEditor()) {
            ((JTextField) valueEditor).setText("");
        }
        if (view.isMatchAny()) {
            matchAnyButton.setSelected(true);
        } else {
            matchAllButton.setSelected(true);
        }
    }

    /**
     * Puts the edited criteria and the all/any choice into the view. With includeTyped a value
     * still in the entry row becomes a criterion first, as if Add had been pressed.
     */
    public void applyChanges(boolean includeTyped) {
        // Only typed text (or a typed date) counts; a choice is added with Add.
        if (includeTyped && valueEditor instanceof JTextField) {
            addTypedCriterion();
        }
        List criteria = new ArrayList(criteriaModel.size());
        for (int i = 0; i < criteriaModel.size(); i++) {
            criteria.add(criteriaModel.get(i));
        }
        view.criteria = criteria;
        view.setMatchAny(matchAnyButton.isSelected());
    }

    /**
     * The value field of the entry row; Enter there runs the search.
     */
    public JComponent getComponent() {
        return (JComponent) valueEditor;
    }

    /**
     * Puts the editor for the chosen field and operator in the entry row. Text typed so far stays
     * when the row keeps a text editor.
     */
    private void showValueEditor() {
        String typed = isTextEditor() ? ((JTextField) valueEditor).getText() : "";
        valueEditor = fieldModel.getEditorComponent(new FieldEntry(FIELDS[Math.max(0, fieldCombo.getSelectedIndex())], null),
                Math.max(0, operatorCombo.getSelectedIndex()));
        if (isTextEditor()) {
            ((JTextField) valueEditor).setText(typed);
        }
        valueHolder.removeAll();
        valueHolder.add(valueEditor, BorderLayout.CENTER);
        valueHolder.revalidate();
        valueHolder.repaint();
    }

    /** The plain text editor (not the date editor, which is a text field too). */
    private boolean isTextEditor() {
        return valueEditor != null && valueEditor.getClass() == JTextField.class;
    }

    /**
     * For the contact type the value may be typed as a name of PersonalBusinessText; it is kept as
     * that name's index.
     */
    private void addTypedCriterion() {
        int field = FIELDS[fieldCombo.getSelectedIndex()];
        // A date is kept as the text of its short format, a choice as its index (see SearchCriterion).
        FieldEntry entry = new FieldEntry(field, null);
        fieldModel.commitValue(entry, null);
        Object typed = entry.getValue();
        String value = typed instanceof Date ? DateFormat.getDateInstance(DateFormat.SHORT).format((Date) typed)
                : typed == null ? "" : typed.toString().trim();
        if (value.length() == 0 || "-1".equals(value) && typed instanceof Integer) {
            return;
        }
        if (field == 15 && !(typed instanceof Integer)) {
            String[] types = ResourceLoader.getStringArray("PersonalBusinessText");
            for (int i = 0; i < types.length; i++) {
                if (types[i].equalsIgnoreCase(value)) {
                    value = Integer.toString(i);
                }
            }
        }
        criteriaModel.addElement(new SearchCriterion(field, operatorCombo.getSelectedIndex(), value));
        if (isTextEditor()) {
            ((JTextField) valueEditor).setText("");
        }
        showValueEditor();
    }

    private void removeSelectedCriteria() {
        int[] rows = criteriaList.getSelectedIndices();
        for (int i = rows.length - 1; i >= 0; i--) {
            criteriaModel.remove(rows[i]);
        }
    }

    private static int indexOfField(int field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] == field) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For example: Name contains "ann".
     */
    static String describe(SearchCriterion criterion) {
        int index = indexOfField(criterion.field);
        String field = index < 0 ? Integer.toString(criterion.field) : LocaleUtils.getString(BUNDLE, FIELD_KEYS[index]);
        String operator = criterion.operator >= 0 && criterion.operator < OPERATOR_KEYS.length
                ? LocaleUtils.getString(BUNDLE, OPERATOR_KEYS[criterion.operator]) : LocaleUtils.getString(BUNDLE, OPERATOR_KEYS[0]);
        String value = criterion.getValue();
        if (criterion.field == 15) {
            String[] types = ResourceLoader.getStringArray("PersonalBusinessText");
            try {
                int type = Integer.parseInt(value.trim());
                if (type >= 0 && type < types.length) {
                    value = types[type];
                }
            } catch (NumberFormatException e) {
                // shown as typed
            }
        }
        return field + ' ' + operator + " \"" + value + '"';
    }
}
