package shared;

import app.contact.SearchPanel;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

/**
 * Saves a search among the saved searches under a name the user gives; the criteria can still be
 * changed below the name. A name already used by another saved search replaces that search. The
 * screen is then refreshed so the list of saved searches shows the change.
 */
public class SearchSaveDialog extends DialogBase {
    private final SearchViewPanel viewPanel;
    private final JTextField nameField;
    private final RefreshScreenInterface refresher;
    private final AbstractApplication application;

    /**
     * topRow and sideColumn, when given, are shown around the criteria as in SearchViewPanel.
     */
    public SearchSaveDialog(Frame owner, boolean modal, SearchView view, SearchPanel searchPanel, JComponent topRow, JComponent sideColumn,
            RefreshScreenInterface refresher, AbstractApplication application) {
        super(owner, modal, LocaleUtils.getString("Resources/Contact/LocaleInfo", "Save_Search"));
        this.refresher = refresher;
        this.application = application;
        nameField = new JTextField(view.name, 25);
        viewPanel = new SearchViewPanel(view, searchPanel, topRow, sideColumn, application);
        JPanel nameRow = new JPanel(new BorderLayout(6, 0));
        nameRow.add(new JLabel(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Name:")), BorderLayout.WEST);
        nameRow.add(nameField, BorderLayout.CENTER);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.add(nameRow, BorderLayout.NORTH);
        content.add(viewPanel, BorderLayout.CENTER);
        setContent(content, new JButton[0]);
    }

    @Override
    boolean apply() {
        String name = nameField.getText().trim();
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(this, LocaleUtils.getString("Resources/Contact/LocaleInfo", "Enter_a_name_for_the_search."));
            nameField.requestFocusInWindow();
            return false;
        }
        viewPanel.applyChanges(true);
        SearchView view = viewPanel.getSearchView();
        ContactBookConfig config = (ContactBookConfig) application.getUserPreferenceData();
        SearchView[] saved = config.getSearchViews(view.type);
        for (int i = 0; i < saved.length; i++) {
            if (saved[i].code != view.code && saved[i].name.equalsIgnoreCase(name)) {
                config.removeSearchView(view);
                view.code = saved[i].code;
            }
        }
        view.name = name;
        config.saveSearchView(view);
        if (refresher != null) {
            refresher.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
        return true;
    }

    public void showDialog(JRootPane parent, boolean wait) {
        showDialog(parent, null, wait);
    }
}
