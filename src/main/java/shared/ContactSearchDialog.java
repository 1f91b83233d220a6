/*
 * The dialog shows one SearchView at a time, held in editedView, and the name field and viewPanel
 * edit that view. Before the selection changes, a view is deleted or OK is pressed, keepEdits
 * moves the panel's edits into editedView. The list model is never left empty: whenever it would
 * be, a new unsaved view with code 0 is added. Saved views that the user deletes wait in
 * deletedViews, and removeSearchView and saveSearchView are called only from apply.
 */
package shared;

import app.contact.SearchPanel;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Customises the saved searches of one type: the list of them on the left, the name and criteria
 * of the one selected on the right, with New and Delete. Changes are made on copies and stored only
 * on OK, after which the screen is refreshed so the list of saved searches shows them.
 */
public class ContactSearchDialog extends DialogBase {
    private final SearchViewType type;
    private final RefreshScreenInterface refresher;
    private final ContactBookConfig config;
    private final DefaultListModel viewModel = new DefaultListModel();
    private final JList viewList = new JList(viewModel);
    private final JTextField nameField = new JTextField(20);
    private final SearchViewPanel viewPanel;
    /**
     * Holds only deleted views with a nonzero code; a view with code 0 was never stored, so there
     * is nothing to remove for it.
     */
    private final List deletedViews = new ArrayList();
    /**
     * The view whose values the name field and viewPanel show; null only for a moment while
     * deleteSelectedView runs.
     */
    private SearchView editedView;

    /**
     * selected is the saved search to start with, null for the first. topRow and sideColumn, when
     * given, are shown around the criteria as in SearchViewPanel.
     */
    public ContactSearchDialog(Frame owner, boolean modal, SearchPanel searchPanel, SearchViewType type, SearchView selected,
            JComponent topRow, JComponent sideColumn, RefreshScreenInterface refresher, AbstractApplication application) {
        super(owner, modal, LocaleUtils.getString("Resources/LocaleInfo", "Customize_Views..."));
        this.type = type;
        this.refresher = refresher;
        this.config = (ContactBookConfig) application.getUserPreferenceData();
        SearchView[] saved = config.getSearchViews(type);
        int selectedIndex = 0;
        for (int i = 0; i < saved.length; i++) {
            viewModel.addElement(saved[i]);
            // Compares codes, not object identity, so selected may be a different object standing
            // for the same saved search; if no code matches, selectedIndex stays 0.
            if (selected != null && saved[i].code == selected.code) {
                selectedIndex = i;
            }
        }
        // With no saved searches of this type, a new view is added so editedView and the panel
        // always have something to show.
        if (viewModel.isEmpty()) {
            viewModel.addElement(createView());
        }
        editedView = (SearchView) viewModel.get(selectedIndex);
        viewPanel = new SearchViewPanel(editedView, searchPanel, topRow, sideColumn, application);
        nameField.setText(editedView.name);

        viewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        viewList.setSelectedIndex(selectedIndex);
        viewList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips adjusting events and a cleared selection. It also skips reselecting the
                // view already shown, where showView would only reapply the panel to itself.
                if (!e.getValueIsAdjusting() && viewList.getSelectedValue() != null && viewList.getSelectedValue() != editedView) {
                    showView((SearchView) viewList.getSelectedValue());
                }
            }
        });
        JButton newButton = new JButton(LocaleUtils.getString("Resources/Contact/LocaleInfo", "New"));
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selecting the new last row fires the listener, which keeps the edits of the
                // previous view before showing this one.
                viewModel.addElement(createView());
                viewList.setSelectedIndex(viewModel.size() - 1);
            }
        });
        JButton deleteButton = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteSelectedView();
            }
        });
        JPanel listButtons = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        listButtons.add(newButton);
        listButtons.add(deleteButton);
        JScrollPane listScroll = new JScrollPane(viewList);
        listScroll.setPreferredSize(new Dimension(160, 200));
        JPanel left = new JPanel(new BorderLayout(0, 4));
        left.add(listScroll, BorderLayout.CENTER);
        left.add(listButtons, BorderLayout.SOUTH);

        JPanel nameRow = new JPanel(new BorderLayout(6, 0));
        nameRow.add(new JLabel(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Name:")), BorderLayout.WEST);
        nameRow.add(nameField, BorderLayout.CENTER);
        JPanel right = new JPanel(new BorderLayout(0, 8));
        right.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        right.add(nameRow, BorderLayout.NORTH);
        right.add(viewPanel, BorderLayout.CENTER);

        JPanel content = new JPanel(new BorderLayout());
        content.add(left, BorderLayout.WEST);
        content.add(right, BorderLayout.CENTER);
        setContent(content, new JButton[0]);
    }

    private SearchView createView() {
        return new SearchView(0, LocaleUtils.getString("Resources/LocaleInfo", "New_Search_View"), type, null, 0, 1, true);
    }

    /**
     * Keeps the edits of the view shown so far in its copy, then shows view.
     */
    private void showView(SearchView view) {
        keepEdits();
        editedView = view;
        nameField.setText(view.name);
        viewPanel.setSearchView(view);
    }

    /**
     * A blank name keeps the previous one.
     */
    private void keepEdits() {
        if (editedView == null) {
            return;
        }
        // Writes the criteria shown in viewPanel into the view the panel holds, which showView
        // keeps the same as editedView.
        viewPanel.applyChanges(true);
        String name = nameField.getText().trim();
        if (name.length() > 0) {
            editedView.name = name;
        }
        // The list draws each view by toString, which is its name, so a renamed view needs a
        // repaint to show the new name.
        viewList.repaint();
    }

    private void deleteSelectedView() {
        int index = viewList.getSelectedIndex();
        if (index < 0) {
            return;
        }
        SearchView view = (SearchView) viewModel.get(index);
        if (view.code != 0) {
            deletedViews.add(view);
        }
        // Clearing editedView first means keepEdits, called by the listener or by showView,
        // returns at once instead of writing the panel into the view being removed.
        editedView = null;
        viewModel.remove(index);
        if (viewModel.isEmpty()) {
            viewModel.addElement(createView());
        }
        // With index 2 of 3 removed, min(2, 1) selects the new last row; if the list had become
        // empty, row 0 holds the fresh view.
        viewList.setSelectedIndex(Math.min(index, viewModel.size() - 1));
        // Removing and reselecting may fire no selection event that shows a view, for example when
        // the same index stays selected. In that case the view is shown here.
        if (editedView == null) {
            showView((SearchView) viewList.getSelectedValue());
        }
    }

    @Override
    boolean apply() {
        // The view on screen may have unsaved panel edits, so they go into its object before
        // anything is stored.
        keepEdits();
        for (int i = 0; i < deletedViews.size(); i++) {
            config.removeSearchView((SearchView) deletedViews.get(i));
        }
        for (int i = 0; i < viewModel.size(); i++) {
            SearchView view = (SearchView) viewModel.get(i);
            // A new view nobody gave criteria to is not worth keeping.
            if (view.code != 0 || !view.criteria.isEmpty()) {
                config.saveSearchView(view);
            }
        }
        // The refresher is optional; without it the stored views appear only when the screen is
        // next refreshed by other means.
        if (refresher != null) {
            refresher.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
        return true;
    }

    public void showDialog(JRootPane parent, boolean wait) {
        // No close listener is passed, so after closing the caller learns the outcome only through
        // isDialogAccepted.
        showDialog(parent, null, wait);
    }
}
