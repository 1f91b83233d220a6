/*
 * Runs the module's contact list against a small seeded book and checks what it shows as plain
 * text. Each test first calls startWithContacts, which writes rows through a separate pool and
 * then launches the module; every helper reads fixture.module, so nothing works before that call.
 * Commands, selections and menu clicks run on the event thread, and then fixture.idle waits, so
 * the next read sees the reloaded tree. rows flattens the visible tree into strings, entry finds a
 * node by its shown name, and cell, select and details read or drive single contacts. The fixture
 * field is the only shared state, and it is closed after each test.
 */
package app.contact;

import com.uvc.services.GlobalPool;
import com.uvc.ui.tree.ContactNode;
import model.ContactGroupLink;
import model.store.ContactLinkQuery;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import static app.contact.ModuleFixture.await;
import static app.contact.ModuleFixture.onEdt;
import static app.contact.ModuleFixture.save;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The contact list of the module window: what it shows, how it groups, sorts, names and filters
 * the current user's contacts, the detail pane beside it, refreshes, and the view settings kept
 * from one start to the next.
 */
@Timeout(60)
class ContactListTest {
    /**
     * Stays null until startWithContacts runs, so a test that fails before seeding leaves nothing
     * for close to shut down.
     */
    ModuleFixture fixture;

    @AfterEach
    void close() throws Exception {
        // The null check keeps a failure inside prepare from being hidden by a
        // NullPointerException at teardown.
        if (fixture != null) {
            fixture.close();
        }
    }

    /** Anna (personal, Acme, Friends) in the group Team, Bob (business, Beta), Carla (business, Acme); one contact of user 2. */
    private void startWithContacts() throws Exception {
        // prepare comes before any save so the rows go into the fixture's store; launch comes
        // last, after the seeding pool is shut down, so the first load finds every row written
        // below.
        fixture = ModuleFixture.prepare();
        GlobalPool pool = new GlobalPool();
        // The first argument is the owning user: five rows belong to user 1 and one belongs to
        // user 2; only user 1's rows are expected in the list.
        int anna = save(pool, 1, 1, "Anna", "Smith", "Nan", "Acme Ltd", "Friends", "0101", 0);
        save(pool, 1, 2, "Bob", "Jones", "Bobby", "Beta Corp", "Business", "0202", 1);
        save(pool, 1, 2, "Carla", "Ávila", "", "Acme Ltd", "Business,Friends", "0303", 1);
        int team = save(pool, 1, 1, "Team", "Blue", "", "", "", "0404", 3);
        // Links the first contact to the Team row; the boolean result must be true, or every
        // grouping assertion below fails for the wrong reason.
        assertTrue(ContactLinkQuery.execute(pool, 0, 0, new ContactGroupLink(2, 0, anna, team), 1));
        // A contact of user 2, which the count label and every row list must leave out.
        save(pool, 2, 1, "Zed", "Other", "", "Other Inc", "", "0909", 0);
        pool.getLocalDatabaseManager().shutdown();
        fixture.launch(null);
    }

    ContactBrowserPanel list() {
        return fixture.module.contactListPanel;
    }

    /**
     * The event is built on the event thread like a menu or toolbar click; idle then waits for the
     * work it starts, so callers can read rows at once.
     */
    void command(String command) throws Exception {
        onEdt(() -> {
            fixture.module.actionPerformed(new ActionEvent(fixture.module, 0, command));
            return null;
        });
        fixture.idle();
    }

    /** The rows of the list as shown: a group as "[name]", its members indented below it. */
    List<String> rows() throws Exception {
        // Reads the tree on the event thread; the lambda target shownRows is also called directly
        // from an await that already polls the live tree.
        return onEdt(this::shownRows);
    }

    /**
     * The indent is two spaces per level below a top-level row: a top-level path is [root, node],
     * so its count of 2 gives no indent, and a member's [root, group, entry] gives two spaces.
     */
    private List<String> shownRows() {
        List<String> rows = new ArrayList<>();
        javax.swing.JTree tree = list().contactTable.getTree();
        for (int i = 0; i < tree.getRowCount(); i++) {
            TreePath path = tree.getPathForRow(i);
            Object node = path.getLastPathComponent();
            // The root is part of each path but is skipped so that only groups and contacts appear
            // as rows.
            if (node == list().treeModel.getRoot()) {
                continue;
            }
            String indent = "  ".repeat(path.getPathCount() - 2);
            // Only ContactListEntry nodes are contacts; any other node is a group and is wrapped
            // in brackets, as in "[Business]".
            rows.add(indent + (node instanceof ContactListEntry ? node.toString() : "[" + node + "]"));
        }
        return rows;
    }

    ContactListEntry entry(String name) {
        return entry(list().treeModel.getRootNode(), name);
    }

    /**
     * A depth-first search that returns the first entry whose text matches; a contact shown under
     * two groups, such as the one filed under both Business and Friends, is found under the group
     * that comes first, and null means no match.
     */
    private static ContactListEntry entry(ContactNode node, String name) {
        for (Object child : node.getChildren()) {
            if (child instanceof ContactListEntry && child.toString().equals(name)) {
                return (ContactListEntry) child;
            }
            if (child instanceof ContactNode) {
                ContactListEntry found = entry((ContactNode) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The value the list shows for a contact in a column of the model (see ContactTreeModel.columns). */
    String cell(String name, int column) throws Exception {
        // String.valueOf turns a null cell into the text "null", so a missing value fails the
        // equality check instead of throwing.
        return onEdt(() -> String.valueOf(list().treeModel.getValueAt(entry(name), column)));
    }

    /**
     * The path has two or three parts, so this only reaches contacts at the top level or one group
     * deep, which covers every grouping used here.
     */
    void select(String name) throws Exception {
        onEdt(() -> {
            ContactListEntry e = entry(name);
            Object root = list().treeModel.getRoot();
            list().contactTable.getTree().setSelectionPath(new TreePath(e.getParent() == root
                    ? new Object[]{root, e} : new Object[]{root, e.getParent(), e}));
            return null;
        });
    }

    /** Opens a menu of the host's menu bar (as a click does) and clicks the item at the path of texts. */
    void clickMenu(String... texts) throws Exception {
        // Starting at the menu bar, each text chooses among the current element's items (for a
        // JMenu, the items of its popup); if two items share a text, the later one wins.
        onEdt(() -> {
            javax.swing.JFrame frame = (javax.swing.JFrame) javax.swing.SwingUtilities.getWindowAncestor(fixture.module.getPanel());
            javax.swing.MenuElement menu = frame.getJMenuBar();
            for (String text : texts) {
                javax.swing.MenuElement next = null;
                for (javax.swing.MenuElement e : (menu instanceof javax.swing.JMenu
                        ? ((javax.swing.JMenu) menu).getPopupMenu() : menu).getSubElements()) {
                    if (e instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) e).getText())) {
                        next = e;
                    }
                }
                // The message names the missing text, so a renamed menu item shows which step
                // failed.
                assertNotNull(next, text);
                // Selecting and then clearing a JMenu fires its selection listeners, as opening it
                // would, so items built on opening exist before the next text is looked up; a leaf
                // item is clicked with no press delay.
                if (next instanceof javax.swing.JMenu) {
                    ((javax.swing.JMenu) next).setSelected(true);
                    ((javax.swing.JMenu) next).setSelected(false);
                } else {
                    ((javax.swing.JMenuItem) next).doClick(0);
                }
                menu = next;
            }
            return null;
        });
        // Waits until the clicked action's work is done before the caller checks the result.
        fixture.idle();
    }

    @Test
    void listShowsTheUsersContactsWithTheirColumns() throws Exception {
        // Expected: the contact filed under both Business and Friends appears once under each;
        // Team has no category, so it stays at the top level.
        startWithContacts();
        // the book starts grouped by category; Team has none, Zed is another user's
        assertEquals(List.of("[Business]", "  Bob Jones", "  Carla Ávila", "[Friends]", "  Anna Smith", "  Carla Ávila",
                "Team Blue"), rows());
        // Home, Work and Cell Phone, Email, Company and Occupation
        assertEquals("888-0101", cell("Anna Smith", 2));
        // The numbers below are model columns; each expected value pairs a column index with one
        // field of the seeded contact.
        assertEquals("777-0101", cell("Anna Smith", 3));
        assertEquals("555-0101", cell("Anna Smith", 4));
        assertEquals("anna@example.org", cell("Anna Smith", 5));
        assertEquals("Acme Ltd", cell("Anna Smith", 7));
        assertEquals("Engineer", cell("Anna Smith", 17));
        // The count is 4 even though 7 rows show: the contact listed twice counts once, and user
        // 2's contact is not counted.
        assertEquals("4 Record(s) found", onEdt(() -> list().countLabel.getText()));
    }

    @Test
    void groupsByNoneCategoryContactTypeCompanyOrGroups() throws Exception {
        startWithContacts();
        // Group modes as numbered commands: 1 gives a flat list, 3 groups by contact type, 4 by
        // company, 5 by the contact-group links and 2 back by category.
        command("GroupByAction1");
        assertEquals(List.of("Anna Smith", "Bob Jones", "Carla Ávila", "Team Blue"), rows());
        command("GroupByAction3");
        // Team is listed under Personal, which matches the type it was saved with.
        assertEquals(List.of("[Personal]", "  Anna Smith", "  Team Blue", "[Business]", "  Bob Jones", "  Carla Ávila"), rows());
        command("GroupByAction4");
        // Team has no company, so it stays at the top level instead of getting an empty group.
        assertEquals(List.of("[Acme Ltd]", "  Anna Smith", "  Carla Ávila", "[Beta Corp]", "  Bob Jones", "Team Blue"), rows());
        // Anna was made in the group Team, so she is shown only under it
        command("GroupByAction5");
        assertEquals(List.of("[Team Blue]", "  Anna Smith", "Bob Jones", "Carla Ávila"), rows());
        // Returning to category grouping must rebuild exactly the starting rows.
        command("GroupByAction2");
        assertEquals(List.of("[Business]", "  Bob Jones", "  Carla Ávila", "[Friends]", "  Anna Smith", "  Carla Ávila",
                "Team Blue"), rows());
    }

    @Test
    void sortsTheGroupsAscendingOrDescending() throws Exception {
        startWithContacts();
        command("GroupByAction4");
        command("GroupBySortDescendingAction");
        // Descending order reverses only the groups; the members inside Acme Ltd stay in ascending
        // order.
        assertEquals(List.of("[Beta Corp]", "  Bob Jones", "[Acme Ltd]", "  Anna Smith", "  Carla Ávila", "Team Blue"), rows());
        command("GroupBySortAscendingAction");
        assertEquals(List.of("[Acme Ltd]", "  Anna Smith", "  Carla Ávila", "[Beta Corp]", "  Bob Jones", "Team Blue"), rows());
    }

    @Test
    void showsNamesInTheFiveDisplayModes() throws Exception {
        startWithContacts();
        command("GroupByAction1");
        // Name mode 2 shows "last, first"; the accented surname is removed and checked on its own,
        // so the test does not depend on where the collator puts it.
        command("NameDisplayMode2Action");
        List<String> rows = rows();
        assertTrue(rows.remove("Ávila, Carla"), rows.toString());
        assertEquals(List.of("Blue, Team", "Jones, Bob", "Smith, Anna"), rows);
        command("NameDisplayMode3Action");
        // Mode 3 puts the nickname in front with a dash; a contact with an empty nickname keeps
        // its plain name.
        assertEquals(List.of("Bobby - Bob Jones", "Carla Ávila", "Nan - Anna Smith", "Team Blue"), rows());
        command("NameDisplayMode4Action");
        assertEquals(List.of("Anna Smith (Nan)", "Bob Jones (Bobby)", "Carla Ávila", "Team Blue"), rows());
        command("NameDisplayMode5Action");
        assertEquals(List.of("The Anna", "The Bob", "The Carla", "The Team"), rows());
        command("NameDisplayMode1Action");
        assertEquals(List.of("Anna Smith", "Bob Jones", "Carla Ávila", "Team Blue"), rows());
    }

    @Test
    void alphabetShowsTheNamesThatStartWithTheLetter() throws Exception {
        startWithContacts();
        command("GroupByAction1");
        command("NameDisplayMode2Action");
        // The alphabet list items include spaces, so the letter must be given exactly as listed.
        letter(" A ");
        // the accent is not part of the letter
        assertEquals(List.of("Ávila, Carla"), rows());
        letter(" S ");
        assertEquals(List.of("Smith, Anna"), rows());
        // null chooses index 0 ("All"), which clears the letter filter, so all four contacts come
        // back.
        letter(null);
        assertEquals(4, rows().size());
    }

    /** Clicks a letter of the alphabet beside the list; null clicks "All". */
    void letter(String letter) throws Exception {
        onEdt(() -> {
            javax.swing.ListModel model = list().alphabetList.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                // Every matching index is selected in turn, so a duplicated letter leaves the last
                // one chosen.
                if (letter == null ? i == 0 : letter.equals(model.getElementAt(i))) {
                    list().alphabetList.setSelectedIndex(i);
                }
            }
            return null;
        });
        fixture.idle();
    }

    @Test
    void viewComboShowsPersonalOrBusinessContactsOrTheMembersOfAGroup() throws Exception {
        startWithContacts();
        command("GroupByAction1");
        // Items are compared as text; index 4 is the separator and index 5 is the only group
        // contact, Team.
        assertEquals(List.of("All", "Personal", "Business", "Prospect", "SEPARATOR", "Team Blue"), onEdt(() -> {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < fixture.module.viewCombo.getItemCount(); i++) {
                items.add(String.valueOf(fixture.module.viewCombo.getItemAt(i)));
            }
            return items;
        }));
        view(2);
        assertEquals(List.of("Bob Jones", "Carla Ávila"), rows());
        view(1);
        assertEquals(List.of("Anna Smith", "Team Blue"), rows());
        // the separator cannot be chosen: the choice before it stays
        view(4);
        assertEquals(1, (int) onEdt(() -> fixture.module.viewCombo.getSelectedIndex()));
        view(5);
        // The group view shows only the linked member, not the group contact itself.
        assertEquals(List.of("Anna Smith"), rows());
        view(0);
        assertEquals(4, rows().size());
    }

    void view(int index) throws Exception {
        onEdt(() -> {
            fixture.module.viewCombo.setSelectedIndex(index);
            return null;
        });
        fixture.idle();
    }

    @Test
    void categoryComboShowsTheContactsOfOneCategory() throws Exception {
        startWithContacts();
        command("GroupByAction1");
        // The category is matched by its text; if "Friends" were missing nothing would be chosen
        // and the next assertion would see all four rows.
        onEdt(() -> {
            for (int i = 0; i < fixture.module.categoryCombo.getItemCount(); i++) {
                if ("Friends".equals(fixture.module.categoryCombo.getItemAt(i).toString())) {
                    fixture.module.categoryCombo.setSelectedIndex(i);
                }
            }
            return null;
        });
        fixture.idle();
        assertEquals(List.of("Anna Smith", "Carla Ávila"), rows());
        onEdt(() -> {
            // Index 0 clears the category filter.
            fixture.module.categoryCombo.setSelectedIndex(0);
            return null;
        });
        fixture.idle();
        assertEquals(4, rows().size());
    }

    @Test
    void detailPaneCanBeHiddenAndShownBelowTheList() throws Exception {
        startWithContacts();
        // isShowing also needs the pane's window to be visible, so this checks what the user sees,
        // not only a flag.
        assertTrue(onEdt(() -> list().detailPanel.isShowing()));
        clickMenu("View", "Show Detail Pane");
        assertFalse(onEdt(() -> list().detailPanel.isShowing()));
        // Hiding the pane from the menu must also clear the toolbar toggle, so the two controls
        // stay in step.
        assertFalse(onEdt(() -> fixture.module.detailToggleButton.isSelected()));
        clickMenu("View", "Show Detail Pane");
        assertTrue(onEdt(() -> list().detailPanel.isShowing()));
        clickMenu("View", "Detail Pane Location", "Bottom");
        assertEquals(javax.swing.JSplitPane.VERTICAL_SPLIT, (int) onEdt(() -> list().getPersistentSplitPane().getOrientation()));
        // below the list, and high enough to read
        await(() -> list().detailPanel.isShowing() && list().detailPanel.getHeight() > 100
                && list().detailPanel.getLocationOnScreen().y > list().tableScroll.getLocationOnScreen().y + 20);
        clickMenu("View", "Detail Pane Location", "Right");
        assertEquals(javax.swing.JSplitPane.HORIZONTAL_SPLIT, (int) onEdt(() -> list().getPersistentSplitPane().getOrientation()));
    }

    @Test
    void selectingAContactShowsItInTheDetailPane() throws Exception {
        startWithContacts();
        // Selection alone must fill the pane; the await covers the gap between the name showing
        // and the full contact arriving.
        select("Anna Smith");
        // the name at once, the rest once the contact is loaded
        await(() -> details().contains("Acme Ltd"));
        String text = details();
        assertTrue(text.trim().startsWith("Anna Smith"), text);
        assertTrue(text.contains("Engineer"), text);
        assertTrue(text.contains("0101 Main Street"), text);
        select("Bob Jones");
        await(() -> details().contains("Beta Corp"));
        // Switching to another contact must replace the text, not add to it.
        assertFalse(details().contains("Acme Ltd"));
    }

    /** The text of the detail pane's contact view. */
    String details() {
        try {
            // Checked exceptions from reflection are rethrown unchecked, so details can be called
            // inside await lambdas.
            return ((javax.swing.JTextPane) field(list().detailPanel, "detailsPane")).getText();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A private field the test reads as the user sees it on screen. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    void refreshCacheAndReconnectShowWhatChangedOnTheServer() throws Exception {
        startWithContacts();
        command("GroupByAction1");
        // another client saved a contact and tells the module so
        save(fixture.module.globalPool, 1, 1, "Dora", "New", "", "", "", "0505", 1);
        onEdt(() -> {
            fixture.module.refreshCache(4, 1, null);
            return null;
        });
        fixture.idle();
        assertEquals(List.of("Anna Smith", "Bob Jones", "Carla Ávila", "Dora New", "Team Blue"), rows());
        // changes made while the connection was lost
        save(fixture.module.globalPool, 1, 2, "Eve", "Late", "", "", "", "0606", 1);
        onEdt(() -> {
            // reconnectNotify alone must reload the list and pick up a row written while the
            // module was not told.
            fixture.module.reconnectNotify();
            return null;
        });
        fixture.idle();
        assertTrue(rows().contains("Eve Late"), rows().toString());
    }

    @Test
    void aRefreshWhileTheListIsHiddenWaitsUntilItIsShown() throws Exception {
        startWithContacts();
        command("GroupByAction1");
        onEdt(() -> {
            // Hiding the panel makes the refresh below arrive while the list is not shown.
            fixture.module.getPanel().setVisible(false);
            return null;
        });
        save(fixture.module.globalPool, 1, 1, "Dora", "New", "", "", "", "0505", 1);
        onEdt(() -> {
            fixture.module.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);
            return null;
        });
        fixture.idle();
        // While hidden the list keeps its four rows; the new contact must not appear yet.
        assertEquals(4, rows().size());
        onEdt(() -> {
            fixture.module.getPanel().setVisible(true);
            return null;
        });
        // Polls shownRows directly because the reload runs after the panel is shown again.
        await(() -> shownRows().contains("Dora New"));
    }

    @Test
    void viewSettingsComeBackAtTheNextStart() throws Exception {
        startWithContacts();
        command("GroupByAction4");
        command("GroupBySortDescendingAction");
        command("NameDisplayMode3Action");
        clickMenu("View", "Detail Pane Location", "Bottom");
        clickMenu("View", "Show Detail Pane");
        // the user closes the window; the host saves the module's settings
        onEdt(() -> {
            java.awt.Window frame = javax.swing.SwingUtilities.getWindowAncestor(fixture.module.getPanel());
            frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // Not displayable means the window was disposed, so the next launch builds a new one that
        // reads the saved settings.
        assertFalse(onEdt(() -> javax.swing.SwingUtilities.getWindowAncestor(fixture.module.getPanel()).isDisplayable()));
        fixture.launch(null);
        // Expected: company grouping, descending order, nickname-first names, a hidden detail pane
        // and a bottom split, all as set before the close.
        assertEquals(List.of("[Beta Corp]", "  Bobby - Bob Jones", "[Acme Ltd]", "  Carla Ávila", "  Nan - Anna Smith", "Team Blue"),
                rows());
        assertFalse(onEdt(() -> list().detailPanel.isShowing()));
        assertEquals(javax.swing.JSplitPane.VERTICAL_SPLIT, (int) onEdt(() -> list().getPersistentSplitPane().getOrientation()));
    }
}
