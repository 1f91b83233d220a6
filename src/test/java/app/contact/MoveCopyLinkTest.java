/*
 * Exercises moving, copying and regrouping contacts through the module's menus, drag and drop and
 * links dialog, then checks both the rebuilt list and the rows in the database. Data is seeded
 * with ModuleFixture.save or with plain SQL, reload() makes the module read the books again, and
 * groupBy() switches the list view. A selection and the user action that follows it run in one
 * event-thread task, so no refresh of the list can replace the selection in between. Commands that
 * open modal dialogs are posted with invokeLater and answered from the test thread through
 * window() and press().
 */
package app.contact;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.UserInfoData;
import com.uvc.ui.tree.ContactNode;
import common.ui.UserSelectionButton;
import model.ContactGroupLink;
import model.store.ContactLinkQuery;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import shared.ContactBookConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Moving and copying contacts to another user's book, drag and drop in the list, group links,
 * removing contacts from a category, browsing other users' books. User 1 signs in; user 2
 * (mjones, Mary Jones) shares a book he may write to, user 3 (pbrown) one he may only read.
 */
@Timeout(60)
class MoveCopyLinkTest {

    /** Bit flags: shown on the top level of the group view; a group contact. */
    private static final int ROOT = 1, GROUP = 2;

    /**
     * Tests that need other users' books launch with ModuleFixture.gold(); the others use the
     * host's own preferences.
     */
    private ModuleFixture fixture;

    @AfterEach
    void close() throws Exception {
        // Null when a test failed before launching; there is then nothing to close.
        if (fixture != null)
            fixture.close();
    }


    // ------------------------------------------------------------------ data

    /** Saves a contact in the user's book and returns its code. */
    private int add(int user, String first, String last, int type, String company, String categories, int flags) {
        // Seeds through the module's own pool, so the module must already be launched.
        return ModuleFixture.save(fixture.module.globalPool, user, type, first, last, "", company, categories, "", flags);
    }

    /** A contact in a book the signed-in user may not write to: put there by its owner. */
    private void addForeign(int user, String first, String last) {
        // Written with raw SQL instead of save(). The row gets the foreign user as TableRefCode
        // and CreatedUserCode, and its code comes from the next local identity of Contact. Flags
        // ROOT put it on the top level of that user's book.
        rows("INSERT INTO Contact (Code, TableRefCode, RecordType, Name, Surname, DisplayName, BitFlags, CreatedUserCode)"
                + " VALUES (?, ?, 1, ?, ?, ?, ?, ?)", fixture.module.globalPool.getLocalDatabaseManager().getTableManager()
                .getNextLocalIdentity("Contact"), user, first, last, first + " " + last, ROOT, user);
    }

    /** A contact of user 1 shown on the top level. */
    private int add(String first, String last) {
        return add(1, first, last, 1, "", "", ROOT);
    }

    /** A contact of user 1 that is a member of the groups only. */
    private int member(String first, String last, int... groups) {
        // Saved with flags 0 instead of ROOT, so the contact shows only under the groups it is
        // linked to. Each link is written as a ContactGroupLink from the member to the group, and
        // a failed write stops the test.
        int code = add(1, first, last, 1, "", "", 0);
        for (int group : groups)
            assertTrue(ContactLinkQuery.execute(fixture.module.globalPool, 0, 0, new ContactGroupLink(2, 0, code, group), 1));
        return code;
    }

    /** The list reads the books again, as after a change on the server. */
    private void reload() throws Exception {
        // The ACCOUNTMAINTENANCE refresh makes the module read the books again. idle() then waits
        // until both the reload and the list load it starts have ended.
        ModuleFixture.onEdt(() -> {
            fixture.module.refreshScreen(RefreshType.ACCOUNTMAINTENANCE, null);
            return null;
        });
        fixture.idle();
    }

    /** Runs SQL on the database the server stand-in and the local cache share; answers the rows. */
    private List<Object[]> rows(String sql, Object... args) {
        // The pooled connection is released in finally on every path, so repeated queries do not
        // hold connections.
        Connection con = fixture.module.globalPool.getLocalDatabaseManager().getPooledConnection(null, "test");
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            List<Object[]> rows = new ArrayList<>();
            // execute() is true only for statements that return rows. For an INSERT or UPDATE, rs
            // stays null and the empty list is returned.
            ResultSet rs = ps.execute() ? ps.getResultSet() : null;
            while (rs != null && rs.next()) {
                // Columns are copied by position, 1-based in JDBC and 0-based in the array, so
                // callers read r[0] and r[1] in select order.
                Object[] row = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = rs.getObject(i + 1);
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            // Checked SQL exceptions are wrapped so the helper can be used in lambdas. Inside the
            // private await, a failing query then counts as not yet true.
            throw new RuntimeException(e);
        } finally {
            fixture.module.globalPool.getLocalDatabaseManager().releaseConnection(con, true);
        }
    }

    private Object value(String sql, Object... args) {
        List<Object[]> rows = rows(sql, args);
        // First column of the first row, or null when no row matches.
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    private int number(String sql, Object... args) {
        // With no matching row, value() answers null and the unboxing throws, which fails the
        // test.
        return ((Number) value(sql, args)).intValue();
    }

    /** Live links of user 1's book, as "member>group". */
    private List<String> links() {
        List<String> links = new ArrayList<>();
        // Status below 128 and a non-zero LinkType count as live links. Ordering by member and
        // then group gives a stable list: members 5 and 7 both linked to group 3 give ["5>3",
        // "7>3"].
        for (Object[] r : rows("SELECT TableRefCode, ContactCodeTo FROM ContactLinks WHERE UserCode = 1 AND Status < 128"
                + " AND LinkType <> 0 ORDER BY TableRefCode, ContactCodeTo"))
            links.add(r[0] + ">" + r[1]);
        return links;
    }

    // ------------------------------------------------------------------ the list

    /** Every node and entry of the list, depth first. */
    private List<Object> rows() {
        List<Object> rows = new ArrayList<>();
        // Walks the tree model's nodes rather than the visible table rows, so entries under
        // collapsed nodes are counted too.
        collect(fixture.module.contactListPanel.treeModel.getRootNode(), rows);
        return rows;
    }

    private static void collect(ContactNode node, List<Object> rows) {
        // A node is added before its children and then searched; entries are leaves and are only
        // added.
        for (Object child : node.getChildren()) {
            rows.add(child);
            if (child instanceof ContactNode)
                collect((ContactNode) child, rows);
        }
    }

    private static ContactNode parent(Object row) {
        // Both row kinds answer getParent, but through different types, hence the test on the
        // row's kind.
        return row instanceof ContactListEntry ? ((ContactListEntry) row).getParent() : ((ContactNode) row).getParent();
    }

    private boolean top(ContactNode node) {
        // Compared by identity with the model's root, which stands for the top level.
        return node == fixture.module.contactListPanel.treeModel.getRoot();
    }

    /** The names of the nodes the named entry sits under ("" for the top level), sorted. */
    private List<String> parents(String name) {
        // A contact linked to several groups, or also on the top level, is listed once per place.
        // One shown at the top and under Friends gives ["", "Friends"], and sorting makes the
        // comparison independent of tree order.
        List<String> parents = new ArrayList<>();
        for (Object row : rows())
            if (row.toString().equals(name))
                parents.add(top(parent(row)) ? "" : parent(row).toString());
        parents.sort(null);
        return parents;
    }

    /** The row of that name under the node of that name ("" for the top level; null for any). */
    private Object row(String name, String under) {
        // With under null, the first match in depth-first order wins; tests pass under whenever a
        // name shows more than once and the place matters.
        for (Object row : rows())
            if (row.toString().equals(name) && (under == null || under.equals(top(parent(row)) ? "" : parent(row).toString())))
                return row;
        // Throwing instead of returning null lets the private await keep polling until the row
        // appears, because it counts an AssertionError as not yet true.
        throw new AssertionError(name + " under " + under + " not shown");
    }

    private static TreePath path(Object row) {
        // Climbs the parent links and inserts each at the front, so the path runs from the root,
        // as TreePath needs.
        List<Object> path = new ArrayList<>();
        for (Object n = row; n != null; n = parent(n))
            path.add(0, n);
        return new TreePath(path.toArray());
    }

    /**
     * Selects rows given as name, or as "node/name" for the one under that node ("/name" for the
     * top level). Called on the event thread together with what the user does next, so that no
     * refresh of the list comes between.
     */
    private void select(String... names) {
        List<TreePath> paths = new ArrayList<>();
        for (String name : names) {
            // Splitting "Friends/Ann Friend" on "/" gives ["Friends", "Ann Friend"], and
            // "/Friends" gives ["", "Friends"], where "" means the top level. A name without "/"
            // gives one part and matches in any place.
            String[] parts = name.split("/");
            paths.add(path(parts.length > 1 ? row(parts[1], parts[0]) : row(name, null)));
        }
        // All paths replace the selection in one call, so a multi-row selection is never seen half
        // made.
        fixture.module.contactListPanel.contactTable.getTree().setSelectionPaths(paths.toArray(new TreePath[0]));
    }

    /** Selects the rows named and runs the command. */
    private void command(String command, String... names) throws Exception {
        ModuleFixture.onEdt(() -> {
            select(names);
            // The command goes straight to the module's actionPerformed, with the module as the
            // event source.
            fixture.module.actionPerformed(new ActionEvent(fixture.module, 0, command));
            return null;
        });
    }

    /** Groups the list: 1 none, 2 category, 3 type, 4 company, 5 group links. */
    private void groupBy(int item) throws Exception {
        // groupBy(5) sends GroupByAction5 and waits until getGroupByMode() reports 4, the mode
        // being the item number minus one.
        command("GroupByAction" + item);
        ModuleFixture.await(() -> fixture.module.getGroupByMode() == item - 1);
    }

    /** Waits until the condition holds and the module and its list are no longer loading. */
    private void await(Callable<Boolean> condition) throws Exception {
        ModuleFixture.await(() -> {
            try {
                // Loading is checked first, so rows are not read while a list rebuild is under
                // way. Any exception or failed assertion in the condition counts as false, and
                // polling goes on until ModuleFixture.await gives up after ten seconds.
                return !fixture.loading() && condition.call();
            } catch (Exception | AssertionError e) {
                return false;
            }
        });
    }

    // ------------------------------------------------------------------ menus and dialogs

    /** The texts of the Contacts submenu with that command, as it fills itself when opened. */
    private List<String> openMenu(String menuCommand, String... names) throws Exception {
        // Selection and the filling of the menu happen in one event-thread task, because the
        // submenu's items depend on the selected contacts.
        return ModuleFixture.onEdt(() -> {
            select(names);
            List<String> texts = new ArrayList<>();
            for (Component c : menu(menuCommand).getMenuComponents())
                texts.add(((JMenuItem) c).getText());
            return texts;
        });
    }

    private JMenu menu(String menuCommand) {
        // Searches the items of every top-level menu of the host frame for a submenu with that
        // action command.
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(fixture.module);
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
            for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
                if (c instanceof JMenu && menuCommand.equals(((JMenu) c).getActionCommand())) {
                    ((JMenu) c).getModel().setSelected(true);
                    ((JMenu) c).getModel().setSelected(false);
                    return (JMenu) c;
                }
        throw new AssertionError("no menu " + menuCommand);
    }

    private void clickMenu(String menuCommand, String itemText, String... names) throws Exception {
        ModuleFixture.onEdt(() -> {
            select(names);
            // Items are matched by their text and the first match is clicked. When none matches,
            // the AssertionError escapes onEdt and fails the test.
            for (Component c : menu(menuCommand).getMenuComponents())
                if (itemText.equals(((JMenuItem) c).getText())) {
                    ((JMenuItem) c).doClick();
                    return null;
                }
            throw new AssertionError(itemText + " not in the menu");
        });
    }

    /** Opens the user picker and answers the names it offers; clicks the one named, if any. */
    private List<String> pickUser(String name) throws Exception {
        return ModuleFixture.onEdt(() -> {
            // Clicks the first UserSelectionButton in the module's window; the popup it opens is
            // then the first element of the menu selection path.
            components(SwingUtilities.getWindowAncestor(fixture.module), UserSelectionButton.class).get(0).doClick();
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            List<String> names = new ArrayList<>();
            for (Component c : popup.getComponents())
                names.add(((JMenuItem) c).getText());
            // The names are collected in component order, so the index of the chosen name also
            // indexes the popup's components.
            if (name != null)
                ((JMenuItem) popup.getComponent(names.indexOf(name))).doClick();
            // Clears the selection path so the popup does not stay open into the next step.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return names;
        });
    }

    /** Runs a command that opens a modal dialog; the dialog is answered from the test thread. */
    private void commandLater(String command, String... names) {
        // invokeLater rather than invokeAndWait: the modal dialog would block the posted task, and
        // with it the test thread, until someone answered it.
        SwingUtilities.invokeLater(() -> {
            select(names);
            fixture.module.actionPerformed(new ActionEvent(fixture.module, 0, command));
        });
    }

    /** The showing dialog of that kind that holds a component of the given kind. */
    private static <T extends Window> T window(Class<T> kind, Class<? extends Component> holding) throws Exception {
        Object[] found = new Object[1];
        // Every poll scans all windows and keeps the last match. Requiring a component of the
        // holding kind tells, for example, a JOptionPane dialog apart from other JDialogs.
        ModuleFixture.await(() -> {
            for (Window w : Window.getWindows())
                if (kind.isInstance(w) && w.isShowing() && !components(w, holding).isEmpty())
                    found[0] = w;
            return found[0] != null;
        });
        return kind.cast(found[0]);
    }

    private static <T extends Component> List<T> components(Container in, Class<T> kind) {
        // Recursive depth-first search that also looks inside components that already match.
        List<T> list = new ArrayList<>();
        for (Component c : in.getComponents()) {
            if (kind.isInstance(c))
                list.add(kind.cast(c));
            if (c instanceof Container)
                list.addAll(components((Container) c, kind));
        }
        return list;
    }

    private static void press(Container in, String... buttons) throws Exception {
        ModuleFixture.onEdt(() -> {
            // Buttons are pressed in the given order, each looked up again after the previous
            // click. This lets "Remove From Category" choose an option before "OK" confirms it;
            // when several buttons share a text, the last one found is clicked.
            for (String text : buttons) {
                AbstractButton found = null;
                for (AbstractButton b : components(in, AbstractButton.class))
                    if (text.equals(b.getText()))
                        found = b;
                assertNotNull(found, "no button " + text);
                found.doClick();
            }
            return null;
        });
    }

    /** Ticks or unticks the named entry of a link panel the way the space bar does. */
    private static void toggle(GroupLinkPanel panel, String name) throws Exception {
        // Waits until the panel has filled links, so the loop below never indexes a null array.
        ModuleFixture.await(() -> panel.links != null);
        ModuleFixture.onEdt(() -> {
            for (int i = 0; i < panel.links.length; i++)
                if (panel.links[i].toString().equals(name)) {
                    // The entry is selected first because the space key acts on the list's
                    // selected index.
                    panel.list.setSelectedIndex(i);
                    panel.list.dispatchEvent(new KeyEvent(panel.list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
                    return null;
                }
            throw new AssertionError(name + " not listed");
        });
    }

    // ------------------------------------------------------------------ drag and drop

    /** Where the row named target is drawn in the list. */
    private Point at(String target) {
        ContactTreeTable table = fixture.module.contactListPanel.contactTable;
        for (int i = 0; i < table.getTree().getRowCount(); i++)
            if (table.getTree().getPathForRow(i).getLastPathComponent().toString().equals(target)) {
                // The point is the centre of the row's cell in column 1: a cell at x 100, y 40 of
                // size 200 by 20 gives Point(200, 50).
                Rectangle cell = table.getCellRect(i, 1, true);
                return new Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
            }
        throw new AssertionError(target + " not shown");
    }

    /** Starts a drag of the selected rows as the table's drag gesture does. */
    private FileDragTransferable startDrag() {
        ContactBrowserPanel panel = fixture.module.contactListPanel;
        // Builds the transferable from the current selection and registers it with the
        // application. Callers clear it again with setDragObject(null) once they are done.
        FileDragTransferable drag = new FileDragTransferable(panel.application, panel.getSelectedContacts(),
                panel.getSelectedNodes(), fixture.module, panel.contactTable);
        panel.application.setDragObject(drag);
        return drag;
    }

    /** Drags the rows named and drops them on the row named target with the action (DnDConstants). */
    private void drag(String target, int action, String... names) throws Exception {
        ModuleFixture.onEdt(() -> {
            select(names);
            ContactTreeTable table = fixture.module.contactListPanel.contactTable;
            FileDragTransferable drag = startDrag();
            // The drop event is subclassed so getTransferable answers the prepared drag. Both the
            // drop action and the user action are set to action.
            table.drop(new DropTargetDropEvent(table.getDropTarget().getDropTargetContext(), at(target), action, action) {
                public Transferable getTransferable() {
                    return drag;
                }
            });
            // Cleared so a leftover drag object cannot affect later drags or drops.
            fixture.module.contactListPanel.application.setDragObject(null);
            return null;
        });
    }

    /** Whether the list takes the rows named when they are dragged over the row named target. */
    private boolean accepts(String target, int action, String... names) throws Exception {
        return ModuleFixture.onEdt(() -> {
            select(names);
            ContactTreeTable table = fixture.module.contactListPanel.contactTable;
            startDrag();
            boolean[] accepted = new boolean[1];
            // acceptDrag is overridden to record the verdict; if the list refuses the drag, it
            // never calls acceptDrag and accepted stays false.
            table.dragOver(new DropTargetDragEvent(table.getDropTarget().getDropTargetContext(), at(target), action, action) {
                public void acceptDrag(int dragOperation) {
                    accepted[0] = true;
                }
            });
            // Ends the drag-over state the table entered, before the drag object is cleared.
            table.dragExit(null);
            fixture.module.contactListPanel.application.setDragObject(null);
            return accepted[0];
        });
    }

    private UserInfoData user(int code) {
        // Looks the user up among the module's accessible users; a user who is not offered fails
        // the test with its code.
        UserInfoData user = fixture.offered(code);
        assertNotNull(user, "user " + code + " not offered");
        return user;
    }

    private void show(int user) throws Exception {
        ModuleFixture.onEdt(() -> {
            fixture.module.setCurrentUser(user(user));
            return null;
        });
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    void movesAContactToAnotherUsersBook() throws Exception {
        // Launched with the gold config because, as withoutTheGoldEditionOnlyTheOwnBookIsOffered
        // shows, only then are other users' books offered.
        fixture = ModuleFixture.prepare().launch(ModuleFixture.gold());
        int ann = add("Ann", "Mover");
        add("Bob", "Stays");
        reload();
        await(() -> parents("Ann Mover").size() == 1);

        // The item text names user 2's book.
        clickMenu("MoveAction", "mjones", "Ann Mover");

        await(() -> parents("Ann Mover").isEmpty() && parents("Bob Stays").size() == 1);
        // TableRefCode holds the owning user, so after the move it must be 2.
        assertEquals(2, number("SELECT TableRefCode FROM Contact WHERE Code = ?", ann));
        show(2);
        await(() -> parents("Ann Mover").size() == 1 && parents("Bob Stays").isEmpty());
    }

    @Test
    void changesAContactsTypeByDroppingItOnAnotherType() throws Exception {
        fixture = ModuleFixture.start();
        int ann = add(1, "Ann", "Private", 1, "", "", ROOT);
        add(1, "Bob", "Works", 2, "", "", ROOT);
        reload();
        // Grouped by type: the test expects record type 1 under Personal and type 2 under
        // Business.
        groupBy(3);
        await(() -> parents("Ann Private").equals(List.of("Personal")) && parents("Bob Works").equals(List.of("Business")));

        // Dropping onto Bob's row, which sits under Business, gives Ann that row's type.
        drag("Bob Works", DnDConstants.ACTION_MOVE, "Ann Private");

        await(() -> parents("Ann Private").equals(List.of("Business")));
        assertEquals(2, number("SELECT RecordType FROM Contact WHERE Code = ?", ann));
    }

    @Test
    void copiesAContactToAnotherUsersBook() throws Exception {
        fixture = ModuleFixture.prepare().launch(ModuleFixture.gold());
        int ann = add(1, "Ann", "Copied", 2, "Acme", "", ROOT);
        reload();
        await(() -> parents("Ann Copied").size() == 1);

        clickMenu("CopyAction", "mjones", "Ann Copied");

        // The copy is the only row owned by user 2. It must have a new code and the same company,
        // while the original keeps owner 1.
        await(() -> rows("SELECT Code FROM Contact WHERE TableRefCode = 2").size() == 1);
        Object[] copy = rows("SELECT Code, Company, RecordType FROM Contact WHERE TableRefCode = 2").get(0);
        assertNotEquals(ann, ((Number) copy[0]).intValue());
        assertEquals("Acme", copy[1]);
        assertEquals(1, number("SELECT TableRefCode FROM Contact WHERE Code = ?", ann));
        show(2);
        await(() -> ((ContactListEntry) row("Ann Copied", "")).contact.getCode() == ((Number) copy[0]).intValue());
    }

    @Test
    void movesContactsBetweenGroupsByDragAndUndoesIt() throws Exception {
        fixture = ModuleFixture.start();
        int friends = add(1, "Friends", "", 1, "", "", ROOT | GROUP);
        int family = add(1, "Family", "", 1, "", "", ROOT | GROUP);
        int ann = member("Ann", "Member", friends);
        int bob = member("Bob", "Member", friends);
        int carl = add("Carl", "Loose");
        reload();
        groupBy(5);
        await(() -> parents("Ann Member").equals(List.of("Friends")) && parents("Bob Member").equals(List.of("Friends")));

        // "/Carl Loose" selects Carl's top-level row; dropped on Family, he must gain a link and
        // lose ROOT.
        drag("Family", DnDConstants.ACTION_MOVE, "/Carl Loose");
        // Waiting until the undo name mentions Carl makes sure the first drop's undo step is
        // registered before the second drop starts.
        await(() -> parents("Carl Loose").equals(List.of("Family")) && undoName().contains("Carl Loose"));
        drag("Family", DnDConstants.ACTION_MOVE, "Ann Member", "Bob Member");

        await(() -> parents("Ann Member").equals(List.of("Family")) && parents("Bob Member").equals(List.of("Family"))
                && undoName().contains("Ann Member"));
        // Three links in member-code order, which the expectation takes to follow the save order:
        // Ann and Bob moved to Family, and Carl added.
        assertEquals(List.of(ann + ">" + family, bob + ">" + family, carl + ">" + family), links());
        // Masking with ROOT checks only the top-level bit: 0 means Carl now shows only under his
        // group.
        assertEquals(0, number("SELECT BitFlags FROM Contact WHERE Code = ?", carl) & ROOT);
        // The second drop is undone as a whole: both members go back to Friends while Carl stays
        // in Family.
        undo("the second drop");
        await(() -> parents("Ann Member").equals(List.of("Friends")) && parents("Bob Member").equals(List.of("Friends")));
        assertEquals(List.of(ann + ">" + friends, bob + ">" + friends, carl + ">" + family), links());
        // each drop is one step back
        undo("the first drop");
        await(() -> parents("Carl Loose").equals(List.of("")));
        assertEquals(List.of(ann + ">" + friends, bob + ">" + friends), links());
    }

    /** What the host's Edit menu offers to undo. */
    private String undoName() {
        return fixture.application.getUndoManager().getUndoPresentationName();
    }

    /** What the host's Edit > Undo does. */
    private void undo(String what) throws Exception {
        ModuleFixture.onEdt(() -> {
            // Asserted first so that a missing undo step fails with the text of what, rather than
            // with an exception from undo().
            assertTrue(fixture.application.getUndoManager().canUndo(), what);
            fixture.application.getUndoManager().undo();
            return null;
        });
    }

    @Test
    void droppingOnACompanySetsTheCompany() throws Exception {
        fixture = ModuleFixture.start();
        int ann = add(1, "Ann", "Worker", 1, "Acme", "", ROOT);
        add(1, "Bob", "Boss", 1, "Globex", "", ROOT);
        reload();
        groupBy(4);
        await(() -> parents("Ann Worker").equals(List.of("Acme")));

        // Dropping onto the company node itself writes that company into Ann's Company column.
        drag("Globex", DnDConstants.ACTION_MOVE, "Ann Worker");

        await(() -> parents("Ann Worker").equals(List.of("Globex")));
        assertEquals("Globex", value("SELECT Company FROM Contact WHERE Code = ?", ann));
    }

    @Test
    void linksAContactToAGroupAndUnlinksItFromTheGroupsSide() throws Exception {
        fixture = ModuleFixture.start();
        int friends = add(1, "Friends", "", 1, "", "", ROOT | GROUP);
        int ann = add("Ann", "Member");
        reload();
        groupBy(5);
        await(() -> parents("Ann Member").equals(List.of("")));

        // LinksAction opens the links dialog for the selection: for a contact, its contactLinks
        // panel lists groups; for a group, its groupLinks panel lists members.
        command("LinksAction", "Ann Member");
        ContactLinksDialog dialog = window(ContactLinksDialog.class, GroupLinkPanel.class);
        toggle(dialog.contactLinks, "Friends");
        press(dialog, "OK");

        // Ann keeps ROOT, so she stays on the top level and now also shows under Friends.
        await(() -> !dialog.isDisplayable() && parents("Ann Member").equals(List.of("", "Friends")));
        assertEquals(List.of(ann + ">" + friends), links());

        command("LinksAction", "Friends");
        ContactLinksDialog groupDialog = window(ContactLinksDialog.class, GroupLinkPanel.class);
        toggle(groupDialog.groupLinks, "Ann Member");
        press(groupDialog, "OK");

        await(() -> !groupDialog.isDisplayable() && parents("Ann Member").equals(List.of("")));
        assertEquals(List.of(), links());
    }

    @Test
    void removesAContactFromACategory() throws Exception {
        fixture = ModuleFixture.start();
        int ann = add(1, "Ann", "Friend", 1, "", "Friends,Work", ROOT);
        reload();
        groupBy(2);
        await(() -> parents("Ann Friend").equals(List.of("Friends", "Work")));

        // Deleting a contact selected under a category first asks what to do; Remove From Category
        // must take only that category out of CategoryLinks.
        commandLater("DeleteContactAction", "Friends/Ann Friend");
        JDialog question = window(JDialog.class, JOptionPane.class);
        press(question, "Remove From Category", "OK");

        await(() -> parents("Ann Friend").equals(List.of("Work")));
        assertEquals("Work", value("SELECT CategoryLinks FROM Contact WHERE Code = ?", ann));
        // Status stays 0, so the contact itself is not deleted.
        assertEquals(0, number("SELECT Status FROM Contact WHERE Code = ?", ann));
    }

    @Test
    void deletingAGroupTogetherWithAMemberAlsoOnTheTopLevelDeletesTheGroup() throws Exception {
        fixture = ModuleFixture.start();
        int friends = add(1, "Friends", "", 1, "", "", ROOT | GROUP);
        int ann = add("Ann", "Member");
        assertTrue(ContactLinkQuery.execute(fixture.module.globalPool, 0, 0, new ContactGroupLink(2, 0, ann, friends), 1));
        reload();
        groupBy(5);
        await(() -> parents("Ann Member").equals(List.of("", "Friends")));

        // Selects the group row and Ann's row under it. Ann also sits on the top level, so the
        // group must be deleted while Ann stays there.
        commandLater("DeleteContactAction", "/Friends", "Friends/Ann Member");
        JDialog sure = window(JDialog.class, JOptionPane.class);
        press(sure, "Yes");

        await(() -> parents("Friends").isEmpty() && parents("Ann Member").equals(List.of("")));
        // Bit 128 of Status is read as the deleted mark, the same bit links() treats as no longer
        // live.
        assertEquals(128, number("SELECT Status FROM Contact WHERE Code = ?", friends) & 128);
        assertTrue(undoName().contains("Friends"));
    }

    @Test
    void browsesAnotherUsersBook() throws Exception {
        fixture = ModuleFixture.prepare().launch(ModuleFixture.gold());
        add("Ann", "Mine");
        add(2, "Mary", "Theirs", 1, "", "", ROOT);
        reload();
        await(() -> parents("Ann Mine").size() == 1);

        // Picks user 2 by full name; the returned names show what the picker offered.
        List<String> offered = pickUser("Mary Jones");

        // the own book first, then the shared ones
        assertEquals(List.of("Mary Jones", "Peter Brown"), offered.subList(1, offered.size()));
        await(() -> parents("Mary Theirs").size() == 1 && parents("Ann Mine").isEmpty());
        // The module's current user switches to the picked book.
        assertEquals(2, fixture.module.currentUser.getUserCode());
        // the server is told which books are open: the one shown, and user 1's, still loaded
        assertEquals(List.of(1, 2), rows("SELECT ModuleUserCode FROM ActiveModuleUsers WHERE UserCode = 1"
                + " ORDER BY ModuleUserCode").stream().map(r -> ((Number) r[0]).intValue()).toList());
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    void theMoveMenuOffersOnlyBooksTheUserMayWriteTo() throws Exception {
        fixture = ModuleFixture.prepare().launch(ModuleFixture.gold());
        add("Ann", "Mine");
        addForeign(3, "Pete", "ReadOnly");
        reload();
        await(() -> parents("Ann Mine").size() == 1);
        // The own book and user 2's are offered; user 3's book is not, since it may only be read.
        assertEquals(List.of("My Address Book", "mjones"), openMenu("MoveAction", "Ann Mine"));
        assertEquals(List.of("My Address Book", "mjones"), openMenu("CopyAction", "Ann Mine"));

        // Shows user 3's book, where the contact seeded with raw SQL lives.
        show(3);
        await(() -> parents("Pete ReadOnly").size() == 1);
        // a read-only book gives nothing away, but may be copied from
        assertEquals(List.of(), openMenu("MoveAction", "Pete ReadOnly"));
        assertEquals(List.of("My Address Book", "mjones"), openMenu("CopyAction", "Pete ReadOnly"));
    }

    @Test
    void withoutTheGoldEditionOnlyTheOwnBookIsOffered() throws Exception {
        fixture = ModuleFixture.start();
        add("Ann", "Mine");
        reload();
        await(() -> parents("Ann Mine").size() == 1);

        // Without the gold config, the picker offers a single entry, the own book.
        assertEquals(1, pickUser(null).size());
        assertEquals(List.of("My Address Book"), openMenu("MoveAction", "Ann Mine"));
    }

    @Test
    void inGroupModeATopLevelDropTakesAContactOutOfItsGroupAndACopyKeepsItsGroup() throws Exception {
        fixture = ModuleFixture.start();
        int friends = add(1, "Friends", "", 1, "", "", ROOT | GROUP);
        int family = add(1, "Family", "", 1, "", "", ROOT | GROUP);
        int ann = member("Ann", "Member", friends);
        int bob = member("Bob", "Member", friends);
        add("Carl", "Loose");
        reload();
        groupBy(5);
        await(() -> parents("Ann Member").equals(List.of("Friends")) && parents("Bob Member").equals(List.of("Friends")));

        // In group mode, dropping Ann onto Carl's top-level row must remove her Friends link and
        // set ROOT, so she shows on the top level.
        drag("Carl Loose", DnDConstants.ACTION_MOVE, "Ann Member");
        await(() -> parents("Ann Member").equals(List.of("")));
        assertEquals(List.of(bob + ">" + friends), links());
        assertEquals(ROOT, number("SELECT BitFlags FROM Contact WHERE Code = ?", ann) & ROOT);

        // A copy drop adds a second link and keeps Friends. It leaves no undo step, as the canUndo
        // check shows.
        drag("Family", DnDConstants.ACTION_COPY, "Bob Member");
        await(() -> parents("Bob Member").equals(List.of("Family", "Friends")));
        assertEquals(List.of(bob + ">" + friends, bob + ">" + family), links());
        assertFalse(fixture.application.getUndoManager().canUndo());
    }

    @Test
    void inCategoryModeADropAddsTheCategoryAndATopLevelDropTakesItOff() throws Exception {
        fixture = ModuleFixture.start();
        int ann = add(1, "Ann", "Friend", 1, "", "Friends", ROOT);
        add(1, "Bob", "Colleague", 1, "", "Work", ROOT);
        add("Carl", "Loose");
        reload();
        groupBy(2);
        await(() -> parents("Ann Friend").equals(List.of("Friends")));

        // Dropping Ann from under Friends onto Work adds Work after Friends in her categories.
        drag("Work", DnDConstants.ACTION_MOVE, "Friends/Ann Friend");
        await(() -> parents("Ann Friend").equals(List.of("Friends", "Work")));
        assertEquals("Friends,Work", value("SELECT CategoryLinks FROM Contact WHERE Code = ?", ann));

        // Dropping onto Carl's top-level row removes only the category she was dragged from.
        drag("Carl Loose", DnDConstants.ACTION_MOVE, "Friends/Ann Friend");
        await(() -> parents("Ann Friend").equals(List.of("Work")));
        assertEquals("Work", value("SELECT CategoryLinks FROM Contact WHERE Code = ?", ann));
    }

    @Test
    void aDragIsRefusedWhereTheRulesForbidIt() throws Exception {
        fixture = ModuleFixture.start();
        // Both groups have a company, so that once the list is grouped by company a group can be
        // dragged onto the other company.
        int friends = add(1, "Friends", "Group", 1, "Acme", "", ROOT | GROUP);
        add(1, "Family", "Group", 1, "Globex", "", ROOT | GROUP);
        member("Ann", "Member", friends);
        reload();
        groupBy(5);
        await(() -> parents("Ann Member").equals(List.of("Friends Group")));

        assertTrue(accepts("Family Group", DnDConstants.ACTION_MOVE, "Ann Member"));
        assertTrue(accepts("Family Group", DnDConstants.ACTION_COPY, "Ann Member"));
        // onto the group it is in already; a group into itself
        assertFalse(accepts("Friends Group", DnDConstants.ACTION_MOVE, "Ann Member"));
        assertFalse(accepts("Friends Group", DnDConstants.ACTION_MOVE, "/Friends Group"));

        groupBy(4);
        await(() -> parents("Friends Group").equals(List.of("Acme")));
        assertTrue(accepts("Globex", DnDConstants.ACTION_MOVE, "Friends Group"));
        // copies are made between groups only
        assertFalse(accepts("Globex", DnDConstants.ACTION_COPY, "Friends Group"));
    }

    @Test
    void choosingDeleteInTheCategoryQuestionDeletesTheContact() throws Exception {
        fixture = ModuleFixture.start();
        int ann = add(1, "Ann", "Friend", 1, "", "Friends", ROOT);
        reload();
        groupBy(2);
        await(() -> parents("Ann Friend").equals(List.of("Friends")));

        commandLater("DeleteContactAction", "Friends/Ann Friend");
        JDialog question = window(JDialog.class, JOptionPane.class);
        // Delete Contacts leads to a second, yes/no question, which is looked for only after the
        // first question has closed.
        press(question, "Delete Contacts", "OK");
        await(() -> !question.isShowing());
        JDialog sure = window(JDialog.class, JOptionPane.class);
        press(sure, "Yes");

        await(() -> parents("Ann Friend").isEmpty());
        assertEquals(128, number("SELECT Status FROM Contact WHERE Code = ?", ann) & 128);
    }
}
