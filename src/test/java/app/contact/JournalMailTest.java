/*
 * Drives the contact module end to end through ModuleFixture. Each test starts or launches a
 * fixture, saves one contact with addAnn, and may seed journal and e-mail rows straight into the
 * local database. It then fires commands or menu clicks on the Swing event thread and checks the
 * windows that open or the arguments of the last request the fixture recorded for a host service.
 * The helpers share the fixture field: every test sets it and close releases it after each test.
 * Command and clickMenu select the contact inside the same event-thread task as the action,
 * because a list reload can clear the selection.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.core.HostRequest;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.ui.tree.ContactNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import shared.ContactBookConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The journal of a contact (behind the edition check), writing e-mails, calling, opening web
 * pages: what reaches the host's mail, phone and browser stand-ins.
 */
@Timeout(60)
class JournalMailTest {

    /**
     * Milliseconds in one day, used to date activities a few days before or after now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Set by each test and null until then, which is why close checks it.
     */
    private ModuleFixture fixture;

    @AfterEach
    void close() throws Exception {
        // A test that fails before assigning the fixture leaves it null, and there is nothing to
        // close.
        if (fixture != null)
            fixture.close();
    }


    /**
     * Ann Smith in user 1's book: personal e-mail, web page and mobile phone (RecordType 0), home
     * e-mail (1), business e-mail, web page, phone and address (2).
     */
    private int addAnn() throws Exception {
        // The loader's homeAddress slot carries the personal data, businessAddress the home e-mail
        // and otherAddress the business data, matching the menu labels the tests check later.
        ContactLoader c = new ContactLoader(fixture.application);
        ContactTableRow r = c.contactRecord;
        r.userCode = 1;
        r.createdUserCode = 1;
        r.recordType = 1;
        r.firstName = "Ann";
        r.lastName = "Smith";
        r.displayName = "Ann Smith";
        c.homeAddress.email = "ann@personal.org";
        c.homeAddress.web = "http://ann.example/me";
        c.homeAddress.phone = "5559876";
        c.businessAddress.email = "ann@home.org";
        c.otherAddress.email = "ann@work.com";
        c.otherAddress.web = "www.work.example";
        c.otherAddress.phone = "5551234";
        c.otherAddress.street = "1 Main St";
        c.otherAddress.city = "Springfield";
        c.otherAddress.country = "USA";
        // The save must succeed before the refresh, or the await below could only time out.
        assertTrue(ContactDataQuery.saveContact(fixture.module.globalPool, c, true));
        ModuleFixture.onEdt(() -> {
            fixture.module.refreshScreen(RefreshType.ACCOUNTMAINTENANCE, null);
            return null;
        });
        // The list shows names first and adds the addresses when they are read.
        ModuleFixture.await(() -> !fixture.loading() && entry("Ann Smith") != null
                && entry("Ann Smith").contact.findNode(ContactInfoNodeType.BEMAIL) != null);
        // Read after saveContact; the tests use this value as the contact's code in seeded rows.
        return r.code;
    }

    /**
     * Selects Ann in the list, as a user's click does, unless she is selected. Called in the
     * event-thread task that then acts, since a late reload of the list clears the selection.
     */
    private void selectAnn() {
        // Any selection counts, not only Ann's; these tests put no other contact in the book.
        if (fixture.module.getSelectedContact() != null)
            return;
        // Builds the tree path root first: the loop walks parents up from the entry, inserting
        // each at index 0, and stops when a parent is null.
        List<Object> path = new ArrayList<>();
        // ContactListEntry and ContactNode each have their own getParent, hence the type check at
        // every step.
        for (Object n = entry("Ann Smith"); n != null; n = n instanceof ContactListEntry ? ((ContactListEntry) n).getParent() : ((ContactNode) n).getParent())
            path.add(0, n);
        // Setting the tree's selection path stands in for a user's click on the row.
        fixture.module.contactListPanel.contactTable.getTree().setSelectionPath(new TreePath(path.toArray()));
    }

    /**
     * Flattens the whole tree, then returns the first ContactListEntry whose text equals the name,
     * or null if there is none; await conditions rely on that null while the list loads.
     */
    private ContactListEntry entry(String name) {
        List<Object> rows = new ArrayList<>();
        collect(fixture.module.contactListPanel.treeModel.getRootNode(), rows);
        for (Object row : rows)
            if (row instanceof ContactListEntry && row.toString().equals(name))
                return (ContactListEntry) row;
        return null;
    }

    /**
     * Pre-order walk: each child is added before its descendants.
     */
    private static void collect(ContactNode node, List<Object> rows) {
        for (Object child : node.getChildren()) {
            rows.add(child);
            if (child instanceof ContactNode)
                collect((ContactNode) child, rows);
        }
    }

    /**
     * Selection and dispatch run in one event-thread task; the module is both the target and the
     * source of the ActionEvent.
     */
    private void command(String command) throws Exception {
        ModuleFixture.onEdt(() -> {
            selectAnn();
            fixture.module.actionPerformed(new ActionEvent(fixture.module, 0, command));
            return null;
        });
    }

    /** Opens the submenu of the Contacts menu with the given text and clicks the item. */
    private void clickMenu(String menuText, String itemText) throws Exception {
        // Every menu of the frame's bar is searched for a submenu with that text; if several
        // match, the last one wins, and if none matches the test fails on the null menu.
        ModuleFixture.onEdt(() -> {
            selectAnn();
            JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(fixture.module);
            JMenu menu = null;
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
                for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
                    if (c instanceof JMenu && menuText.equals(((JMenu) c).getText()))
                        menu = (JMenu) c;
            // Items are read while the submenu's model is selected, and the model is unselected
            // before the click.
            menu.getModel().setSelected(true);
            JMenuItem found = null;
            List<String> texts = new ArrayList<>();
            for (Component c : menu.getMenuComponents()) {
                texts.add(((JMenuItem) c).getText());
                if (itemText.equals(((JMenuItem) c).getText()))
                    found = (JMenuItem) c;
            }
            menu.getModel().setSelected(false);
            // On failure the message lists every item text seen, so a changed label is easy to
            // spot.
            assertNotNull(found, itemText + " not in " + texts);
            found.doClick();
            return null;
        });
    }

    /** The arguments of the last host request of that kind. */
    private List<Object> last(String kind) {
        // Takes the last entry of the fixture's list for that kind; an empty list fails with a
        // message such as "no sendMail request".
        List<HostRequest> list = fixture.requests(kind);
        assertFalse(list.isEmpty(), "no " + kind + " request");
        return list.get(list.size() - 1).args;
    }

    private void sql(String sql, Object... args) throws Exception {
        // Borrows a pooled connection, binds the arguments to placeholders starting at index 1,
        // runs one update, and releases the connection in finally even when the statement throws.
        Connection con = fixture.module.globalPool.getLocalDatabaseManager().getPooledConnection(null, "test");
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
            ps.close();
        } finally {
            fixture.module.globalPool.getLocalDatabaseManager().releaseConnection(con, true);
        }
    }

    private void activity(int code, int contact, int type, String subject, long start, int status) throws Exception {
        // UserCode and ItemUserCode are 1, IsGroup and Priority are 0, and Notes is empty; DueDate
        // repeats StartDate. Seven placeholders are bound in order: code, type, contact, subject,
        // start, status, start.
        sql("INSERT INTO JournalActivity (Code, UserCode, ActivityType, IsGroup, ContactCode, Subject, StartDate, Status,"
                + " ItemUserCode, DueDate, Priority, Notes) VALUES (?, 1, ?, 0, ?, ?, ?, ?, 1, ?, 0, '')",
                code, type, contact, subject, new Timestamp(start), status, new Timestamp(start));
    }

    private void email(int code, int contact, String address, String subject) throws Exception {
        // The row is dated now with sender user 2; ContactCode 0 leaves only the address to link a
        // mail to a contact.
        sql("INSERT INTO EmailActivity (Code, UserCode, ContactCode, EmailAddress, Subject, MessageDate, SenderUserCode)"
                + " VALUES (?, 1, ?, ?, ?, ?, 2)", code, contact, address, subject, new Timestamp(System.currentTimeMillis()));
    }

    /** Appointments, tasks and notes of Ann, and e-mails filed under her or sent to her addresses. */
    private void journalOf(int ann) throws Exception {
        // Gives Ann five activities (two of type 1, two of type 2 and one of type 3, dated both
        // before and after now) and two e-mails, seven journal rows in all. Two rows belong to no
        // one else's view: activity 6 and e-mail 3.
        long now = System.currentTimeMillis();
        activity(1, ann, 1, "Lunch", now + 2 * DAY, 0);
        activity(2, ann, 1, "Kick-off", now - 2 * DAY, 0);
        activity(3, ann, 2, "Send offer", now + DAY, 0);
        activity(4, ann, 2, "Call back", now - DAY, 1);
        activity(5, ann, 3, "Met at fair", now - 3 * DAY, 3);
        // ann + 1 is another contact's code, so this row must not appear in Ann's journal.
        activity(6, ann + 1, 1, "Someone else's", now, 0);
        // This mail has no contact code; it is filed only by an address that matches Ann's
        // business e-mail in upper case, and the history test expects it, so the match ignores
        // case.
        email(1, 0, "ANN@WORK.COM", "Re: offer");
        email(2, ann, "other@example.org", "Filed under Ann");
        email(3, 0, "bob@example.org", "Not Ann's");
    }

    /**
     * Depth first: a component is tested before its children, and the first match wins; null if
     * nothing matches.
     */
    private static <T extends Component> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Each showing window is tested itself and then searched; the order of Window.getWindows
     * decides the winner when several match.
     */
    private static <T extends Component> T findShowing(Class<T> type) {
        for (Window w : Window.getWindows())
            if (w.isShowing()) {
                if (type.isInstance(w))
                    return type.cast(w);
                T found = find(w, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Reads column 1 of each row; a TreeSet makes comparisons independent of row order.
     */
    private static TreeSet<String> subjects(ContactJournalPanel panel) {
        TreeSet<String> subjects = new TreeSet<>();
        for (int i = 0; i < panel.activityTable.getRowCount(); i++)
            subjects.add(String.valueOf(panel.activityModel.getValueAt(i, 1)));
        return subjects;
    }

    private static TreeSet<String> set(String... values) {
        return new TreeSet<>(Arrays.asList(values));
    }

    @Test
    void historyIsBehindTheEditionCheck() throws Exception {
        // start() launches without the gold setting, so HistoryAction meets the edition check.
        fixture = ModuleFixture.start();
        addAnn();
        // invokeLater rather than onEdt: the option pane is modal and would block an event-thread
        // task until it is dismissed.
        SwingUtilities.invokeLater(() -> {
            selectAnn();
            fixture.module.actionPerformed(new ActionEvent(fixture.module, 0, "HistoryAction"));
        });
        ModuleFixture.await(() -> findShowing(JOptionPane.class) != null);
        ModuleFixture.onEdt(() -> {
            JOptionPane pane = findShowing(JOptionPane.class);
            assertEquals("This feature is only available in the UVC Gold Edition.", pane.getMessage());
            // Clicks the first button found in the pane to dismiss it.
            find(pane, JButton.class).doClick();
            return null;
        });
        // Gives a dialog opened after the dismissal time to appear before checking that none did.
        Thread.sleep(300);
        assertNull(ModuleFixture.onEdt(() -> findShowing(ContactDialog.class)));
    }

    @Test
    void historyListsTheContactsActivitiesAndEmailsByView() throws Exception {
        // Launched with the gold setting, so the history dialog opens.
        fixture = ModuleFixture.prepare().launch(ModuleFixture.gold());
        int ann = addAnn();
        journalOf(ann);
        // These codes are what Open later hands to the host: 9103 for the task and 8201 for the
        // e-mail filed under Ann.
        sql("UPDATE JournalActivity SET ParentItemCode = 9103 WHERE Code = 3");
        sql("UPDATE EmailActivity SET TableRefCode = 8201 WHERE Code = 2");
        command("HistoryAction");
        ModuleFixture.await(() -> findShowing(ContactDialog.class) != null);
        ContactJournalPanel panel = ModuleFixture.onEdt(() -> find(findShowing(ContactDialog.class), ContactJournalPanel.class));
        // Seven rows: Ann's five activities plus her two e-mails; loading is asynchronous, hence
        // the wait.
        ModuleFixture.await(() -> panel.activityTable != null && panel.activityTable.getRowCount() == 7);
        assertEquals(set("Lunch", "Kick-off", "Send offer", "Call back", "Met at fair", "Re: offer", "Filed under Ann"), subjects(panel));
        ModuleFixture.onEdt(() -> {
            assertTrue(((ContactDialog) SwingUtilities.getWindowAncestor(panel)).getTitle().endsWith("Ann Smith"));
            // The mail matched by address shows its sender, user 2 from email(), in column 4.
            for (int i = 0; i < 7; i++)
                if ("Re: offer".equals(panel.activityModel.getValueAt(i, 1)))
                    assertEquals("Mary Jones", panel.activityModel.getValueAt(i, 4));
            return null;
        });
        // Open hands the selected entry's item code to the host's handler of its item type
        // (2 a task, 100 an e-mail).
        open(panel, "Send offer");
        assertEquals(List.of(2, 9103), last("openItem"));
        open(panel, "Filed under Ann");
        assertEquals(List.of(100, 8201), last("openItem"));

        // Index 1 keeps the activities dated after now (Lunch at +2 days, Send offer at +1); index
        // 2 keeps those before now (Kick-off at −2, Call back at −1, Met at fair at −3). Neither
        // view shows e-mails.
        JComboBox view = ModuleFixture.onEdt(() -> find(panel, JComboBox.class));
        ModuleFixture.onEdt(() -> {
            view.setSelectedIndex(1);
            return null;
        });
        ModuleFixture.await(() -> subjects(panel).equals(set("Lunch", "Send offer")));
        ModuleFixture.onEdt(() -> {
            view.setSelectedIndex(2);
            return null;
        });
        ModuleFixture.await(() -> subjects(panel).equals(set("Kick-off", "Call back", "Met at fair")));

        // Refresh reads the server again; the view stays.
        activity(7, ann, 2, "Signed", System.currentTimeMillis() - DAY, 1);
        ModuleFixture.onEdt(() -> {
            panel.actionPerformed(new ActionEvent(panel, 0, "RefreshAction"));
            return null;
        });
        ModuleFixture.await(() -> subjects(panel).equals(set("Kick-off", "Call back", "Met at fair", "Signed")));
    }

    /** Selects the journal's row with that subject and clicks Open. */
    private static void open(ContactJournalPanel panel, String subject) throws Exception {
        // Selects the last row with that subject, then clicks every button whose command is
        // EditAction.
        ModuleFixture.onEdt(() -> {
            for (int i = 0; i < panel.activityTable.getRowCount(); i++)
                if (subject.equals(panel.activityModel.getValueAt(i, 1)))
                    panel.activityTable.setRowSelectionInterval(i, i);
            for (AbstractButton b : buttons(panel))
                if ("EditAction".equals(b.getActionCommand()))
                    b.doClick();
            return null;
        });
    }

    @Test
    void journalShowsTheOfflineNoticeInsteadOfLoading() throws Exception {
        fixture = ModuleFixture.prepare();
        // Set before launch, so the module sees offline mode from the start.
        System.setProperty("contacts.offline", "true");
        fixture.launch(ModuleFixture.gold());
        journalOf(addAnn());
        command("HistoryAction");
        ModuleFixture.await(() -> findShowing(ContactDialog.class) != null);
        ModuleFixture.onEdt(() -> {
            ContactJournalPanel panel = find(findShowing(ContactDialog.class), ContactJournalPanel.class);
            List<String> texts = new ArrayList<>();
            for (javax.swing.JLabel label : all(panel, javax.swing.JLabel.class))
                texts.add(label.getText());
            assertTrue(texts.contains("This module is not available offline."), texts.toString());
            // A hidden overlay shows that no load began.
            assertFalse(panel.loadingOverlay.isVisible());
            return null;
        });
        // After a pause the table is still empty, although seven rows were seeded.
        Thread.sleep(300);
        assertEquals(0, (int) ModuleFixture.onEdt(() -> find(findShowing(ContactDialog.class), ContactJournalPanel.class).activityTable.getRowCount()));
    }

    @Test
    void contactWindowJournalTabListsActivitiesAndSendsMail() throws Exception {
        fixture = ModuleFixture.prepare().launch(ModuleFixture.gold());
        journalOf(addAnn());
        command("EditContactAction");
        // EditContactAction opens the contact window; its journal tab holds the EmailToolBar.
        ModuleFixture.await(() -> tabOf(EmailToolBar.class) != null);
        ModuleFixture.onEdt(() -> {
            JTabbedPane tabs = tabOf(EmailToolBar.class);
            for (int i = 0; i < tabs.getTabCount(); i++)
                if (tabs.getComponentAt(i) instanceof EmailToolBar)
                    tabs.setSelectedIndex(i);
            return null;
        });
        EmailToolBar journal = ModuleFixture.onEdt(() -> findShowing(EmailToolBar.class));
        // The tab shows the same seven rows as the history dialog.
        ModuleFixture.await(() -> journal.activityTable != null && journal.activityTable.getRowCount() == 7);

        ModuleFixture.onEdt(() -> {
            AbstractButton send = null;
            for (AbstractButton b : buttons(journal))
                if ("SendEmailAction".equals(b.getActionCommand()))
                    send = b;
            send.doClick();
            return null;
        });
        // Recipients come business, personal, home here, unlike the order of the menu's Open
        // E-mail Window item.
        assertEquals(List.of("Ann Smith <ann@work.com>", "Ann Smith <ann@personal.org>", "Ann Smith <ann@home.org>"),
                last("sendMail").get(0));
    }

    /**
     * Returns the first tabbed pane in a showing window that has a tab of that type, or null.
     */
    private static JTabbedPane tabOf(Class<? extends Component> type) {
        for (Window w : Window.getWindows())
            if (w.isShowing())
                for (JTabbedPane tabs : all(w, JTabbedPane.class))
                    for (int i = 0; i < tabs.getTabCount(); i++)
                        if (type.isInstance(tabs.getComponentAt(i)))
                            return tabs;
        return null;
    }

    /**
     * Collects every match at any depth, including matches nested inside a matching container.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    private static List<AbstractButton> buttons(Container root) {
        return all(root, AbstractButton.class);
    }

    @Test
    void emailCommandsReachTheMailStandIn() throws Exception {
        // Launched without the gold setting: mail, call, map and web commands do not hit the
        // edition check.
        fixture = ModuleFixture.start();
        int ann = addAnn();
        // The personal address's item carries the bare address; the others are prefixed by their
        // type.
        clickMenu("Write an e-mail", "ann@personal.org");
        assertEquals(List.of("ann@personal.org"), last("sendMail").get(0));
        clickMenu("Write an e-mail", "Business E-mail: ann@work.com");
        assertEquals(List.of("ann@work.com"), last("sendMail").get(0));
        clickMenu("Write an e-mail", "Home Email: ann@home.org");
        assertEquals(List.of("ann@home.org"), last("sendMail").get(0));
        clickMenu("Write an e-mail", "Open E-mail Window...");
        assertEquals(List.of("Ann Smith <ann@home.org>", "Ann Smith <ann@work.com>", "Ann Smith <ann@personal.org>"),
                last("sendMail").get(0));
        // The detail pane's address links.
        command("SendEmailAction5;1;" + ann + ";Ann Smith <ann@work.com>");
        assertEquals(List.of("Ann Smith <ann@work.com>"), last("sendMail").get(0));
        // A malformed command still opens the mail window, with no recipient.
        command("SendEmailAction5;x");
        assertEquals(List.of(), last("sendMail").get(0));
    }

    @Test
    void callGoesToThePhoneStandInWithTheCountryCode() throws Exception {
        fixture = ModuleFixture.start();
        addAnn();
        // With the preferences as started, only "+" is put before the number.
        clickMenu("Call Contact", "Business Phone: 5551234");
        assertEquals(List.of("+5551234"), last("callTo"));
        // Changed straight from the test thread; the next call prefixes "+44".
        fixture.module.userPreferenceData.countryCode = "44";
        clickMenu("Call Contact", "Mobile Phone: 5559876");
        assertEquals(List.of("+445559876"), last("callTo"));
        // A number that already begins with the country code is not prefixed again, and one that
        // starts with "+" is passed on unchanged, even with another country code.
        command("CallToAction1;1;445551234");
        assertEquals(List.of("+445551234"), last("callTo"));
        command("CallToAction1;1;+15551234");
        assertEquals(List.of("+15551234"), last("callTo"));
    }

    @Test
    void mapShowsTheBusinessAddressAndOpensItInTheBrowser() throws Exception {
        fixture = ModuleFixture.start();
        addAnn();
        // Selection is retried on every poll, since a list reload can clear it before the detail
        // pane shows the link.
        ModuleFixture.await(() -> {
            selectAnn();
            return showOnMap() != null;
        });
        ModuleFixture.onEdt(() -> {
            showOnMap().doClick();
            return null;
        });
        // Waits until the map dialog shows and its loading overlay is hidden.
        ModuleFixture.await(() -> findShowing(MapPanel.class) != null && !findShowing(MapPanel.class).loadingOverlay.isVisible());
        ModuleFixture.onEdt(() -> {
            MapPanel map = findShowing(MapPanel.class);
            assertEquals("Show on Map: 1 Main St Springfield USA", ((JDialog) SwingUtilities.getWindowAncestor(map)).getTitle());
            for (AbstractButton b : buttons(map))
                if ("Open in Browser".equals(b.getText()))
                    b.doClick();
            return null;
        });
        // Each address field has its spaces turned into "+" and the fields are joined by commas:
        // "1 Main St", "Springfield", "USA" become q=1+Main+St,Springfield,USA.
        assertEquals("http://maps.google.com/maps?q=1+Main+St,Springfield,USA", String.valueOf(last("showDocument").get(0)));
    }

    /** The detail pane's "Show on Map" link of the selected contact's address. */
    private AbstractButton showOnMap() {
        // Searches the whole window that holds the module, where the detail pane is.
        for (AbstractButton b : buttons(SwingUtilities.getWindowAncestor(fixture.module)))
            if ("Show on Map".equals(b.getText()))
                return b;
        return null;
    }

    @Test
    void webPagesOpenInTheBrowserStandIn() throws Exception {
        fixture = ModuleFixture.start();
        addAnn();
        clickMenu("Visit Web-page", "Business Web-page: www.work.example");
        assertEquals("http://www.work.example", String.valueOf(last("showDocument").get(0)));
        clickMenu("Visit Web-page", "Personal Web-page: http://ann.example/me");
        assertEquals("http://ann.example/me", String.valueOf(last("showDocument").get(0)));
    }
}
