package shared;

import app.contact.SearchPanel;
import com.uvc.core.AbstractApplication;
import com.uvc.utils.LocaleUtils;
import model.SearchCriterion;
import resources.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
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
            "Work_Email", "Home_Email", "Occupation", "URL", "Work_URL", "Home_Fax", "Work_Fax", "Pager", "Personal/Business",
            "Address", "Custom_Fields"};
    private static final String[] OPERATOR_KEYS = {"Contains", "Does_Not_Contain", "Is", "Is_Not", "Starts_With", "Ends_With"};
    private static final String BUNDLE = "Resources/Contact/LocaleInfo";

    private SearchView view;
    private final DefaultListModel criteriaModel = new DefaultListModel();
    private final JList criteriaList = new JList(criteriaModel);
    private final JComboBox fieldCombo = new JComboBox();
    private final JComboBox operatorCombo = new JComboBox();
    private final JTextField valueField = new JTextField(12);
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
        valueField.addActionListener(e -> addTypedCriterion());
        JButton addButton = new JButton(LocaleUtils.getString(BUNDLE, "Add"));
        addButton.addActionListener(e -> addTypedCriterion());
        JButton removeButton = new JButton(LocaleUtils.getString(BUNDLE, "Remove"));
        removeButton.addActionListener(e -> removeSelectedCriteria());
        ButtonGroup group = new ButtonGroup();
        group.add(matchAllButton);
        group.add(matchAnyButton);

        JPanel editRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        editRow.add(fieldCombo);
        editRow.add(operatorCombo);
        editRow.add(valueField);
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
        valueField.setText("");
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
        if (includeTyped) {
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
        return valueField;
    }

    /**
     * For the contact type the value may be typed as a name of PersonalBusinessText; it is kept as
     * that name's index.
     */
    private void addTypedCriterion() {
        String value = valueField.getText().trim();
        if (value.length() == 0) {
            return;
        }
        int field = FIELDS[fieldCombo.getSelectedIndex()];
        if (field == 15) {
            String[] types = ResourceLoader.getStringArray("PersonalBusinessText");
            for (int i = 0; i < types.length; i++) {
                if (types[i].equalsIgnoreCase(value)) {
                    value = Integer.toString(i);
                }
            }
        }
        criteriaModel.addElement(new SearchCriterion(field, operatorCombo.getSelectedIndex(), value));
        valueField.setText("");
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
