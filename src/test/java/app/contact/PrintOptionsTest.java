/*
 * Drives the contact module end to end through its Swing user interface. start seeds a local store
 * with four records, one of them the group Team, plus two group links, a follow-up and a
 * custom-field template, then launches the module through ModuleFixture. Tests open the host's
 * dialogs by firing action commands or Tools menu items later on the event thread. They find the
 * dialog now showing by polling Window.getWindows, press buttons by their text, and read what the
 * fixture recorded under a request kind such as "print". All helpers share the one fixture field,
 * which close tears down after each test; restartAs relaunches it under another user code.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.ClientContext;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPool;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import model.ContactGroupLink;
import model.store.ContactLinkQuery;
import model.store.FollowUpStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import sharing.SharingDialogPanel;
import shared.ContactBookConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import static app.contact.ModuleFixture.await;
import static app.contact.ModuleFixture.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Printing from the module window and the contact window through the host's print dialog, the
 * Contact Options page of the host's options dialog, and the share command.
 */
@Timeout(60)
class PrintOptionsTest {
    /**
     * Exact text the notice must carry; two tests compare it with the JOptionPane message of the
     * dialog that appears.
     */
    private static final String GOLD_NOTICE = "This feature is only available in the UVC Gold Edition.";

    /**
     * Set by start, or by prepare in the options test; it stays null if a test fails before that,
     * which close checks for.
     */
    private ModuleFixture fixture;

    @AfterEach
    void close() throws Exception {
        if (fixture != null) {
            fixture.close();
        }
    }

    /** A personal contact of user 1; address block i has street "i First St" and phone "55500i". */
    private static int save(GlobalPool pool, String first, String last, int bitFlags, String customValues) {
        // A fresh loader whose contactRecord and three address blocks are filled in below and then
        // saved as one contact.
        ContactLoader c = new ContactLoader(new ClientContext(pool, new ContactBookConfig()));
        ContactTableRow r = c.contactRecord;
        r.userCode = 1;
        r.createdUserCode = 1;
        r.recordType = 1;
        r.firstName = first;
        r.lastName = last;
        r.company = last + " Inc";
        r.bitFlags = bitFlags;
        r.notes = "<html><body>Notes of " + first + "</body></html>";
        r.mailingAddressType = 2;
        r.customFieldValues = customValues;
        Address[] blocks = {c.homeAddress, c.businessAddress, c.otherAddress};
        for (int i = 0; i < 3; i++) {
            blocks[i].street = i + " " + first + " St";
            blocks[i].city = "City" + i;
            blocks[i].phone = "55500" + i;
            blocks[i].email = first.toLowerCase() + i + "@ex.org";
            blocks[i].web = i == 1 ? "" : "http://" + first.toLowerCase() + i + ".org";
        }
        // Only otherAddress (block 2, phone 555002) has an extension, which the assertions expect
        // as "555002 Ext 12".
        c.otherAddress.phoneExt = "12";
        // The save must succeed; r.code is read only afterwards, so the code returned is the one
        // the save left in the record.
        assertTrue(ContactDataQuery.saveContact(pool, c, true));
        return r.code;
    }

    /**
     * Ann, Bob and Cid, and the group Team holding Ann and Bob; Ann has a custom field and a
     * follow-up (status 1, as the follow-up dialog stores it). preferences: null for the host's own.
     */
    private void start(ContactBookConfig preferences) throws Exception {
        fixture = ModuleFixture.prepare();
        GlobalPool pool = new GlobalPool();
        int ann = save(pool, "Ann", "Lee", 0, "<CustomFieldValues><Field name=\"Spouse\">Sam</Field></CustomFieldValues>");
        int bob = save(pool, "Bob", "Stone", 0, null);
        save(pool, "Cid", "Moore", 0, null);
        // Team is saved with bitFlags 2 instead of 0; it is the row later selected as the parent
        // for the group print.
        int team = save(pool, "Team", "Blue", 2, null);
        // Only Ann and Bob are linked under Team, so Cid must be absent from the group print.
        assertTrue(ContactLinkQuery.execute(pool, 0, 0, new ContactGroupLink(2, 0, ann, team), 1));
        assertTrue(ContactLinkQuery.execute(pool, 0, 0, new ContactGroupLink(2, 0, bob, team), 1));
        // Ann's follow-up text "Call back" is what the full field print later shows as "Follow
        // Up:\tCall back".
        assertTrue(FollowUpStore.insert(pool, 1, 0, 0, ann, 1, null, "Call back", null, 1));
        pool.getLocalDatabaseManager().shutdown();
        // The template declares the Spouse field, so Ann's stored value "Sam" prints as
        // "Spouse\tSam".
        new ContactBookConfig().getUserProperties(StoreType.REMOTESTORE)
                .setString(null, "CustomFieldsTemplate.0.1", "<CustomFields><Field name=\"Spouse\"/></CustomFields>");
        fixture.launch(preferences);
    }


    /** Selects the list rows of these names. */
    private void select(String... names) throws Exception {
        // onEdt runs the callable on the event thread and hands back its value, so the tree is
        // read and changed on that thread.
        onEdt(() -> {
            JTree tree = fixture.module.contactListPanel.contactTable.getTree();
            // Clearing first means a row not named stays unselected even if an earlier call
            // selected it.
            tree.clearSelection();
            for (int i = 0; i < tree.getRowCount(); i++) {
                // Rows match on the toString of the last path component, for example "Ann Lee";
                // unmatched names select nothing.
                if (Arrays.asList(names).contains(tree.getPathForRow(i).getLastPathComponent().toString())) {
                    tree.addSelectionRow(i);
                }
            }
            return null;
        });
    }

    private Runnable command(Object target, String command) {
        // The target must be an ActionListener or the cast fails when the Runnable runs; the event
        // carries id 0 and the given command string.
        return () -> ((java.awt.event.ActionListener) target).actionPerformed(new ActionEvent(target, 0, command));
    }

    /** The components of a type under root, parents first. */
    private static <T> List<T> all(Component root, Class<T> type) {
        // Depth-first and parents before children, with root itself included when it has the type.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    private static AbstractButton button(Component root, String text) {
        // The first button in that order whose text is equal wins; none found ends the test with
        // an AssertionError.
        for (AbstractButton b : all(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Clicks later on the event thread, as a user would: a dialog the click opens does not block the test. */
    private static void click(Callable<AbstractButton> button) throws Exception {
        // The lookup runs synchronously on the event thread, but doClick is only queued, so a
        // modal dialog the click opens blocks the event thread's loop, not this thread.
        AbstractButton b = onEdt(button);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The dialog that shows now (other than those given), waited for. */
    private static JDialog dialog(Window... others) throws Exception {
        // A one-element array carries the match out of the lambda, since a lambda cannot assign a
        // local.
        JDialog[] shown = new JDialog[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                // The first showing dialog in getWindows order is taken; passing already-open
                // dialogs lets a second dialog, such as the notice over the print dialog, be
                // found.
                if (w instanceof JDialog && w.isShowing() && !Arrays.asList(others).contains(w)) {
                    shown[0] = (JDialog) w;
                    return true;
                }
            }
            return false;
        });
        return shown[0];
    }

    private static boolean anyDialog() throws Exception {
        return onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
    }

    /** The host's print dialog that open brings up: shows panel tab, sets it up, presses Print; the printed text. */
    private String print(Runnable open, String kind, int tab, String... choices) throws Exception {
        // The request count before the print is the index the new request will take; with one
        // earlier print it is 1.
        int before = fixture.requests(kind).size();
        // Queued rather than run here, so the modal print dialog does not block the test thread.
        SwingUtilities.invokeLater(open);
        JDialog d = dialog();
        onEdt(() -> {
            JTabbedPane tabs = all(d, JTabbedPane.class).get(0);
            tabs.setSelectedIndex(tab);
            for (String choice : choices) {
                // Each choice is clicked once, in the given order, on the selected tab only.
                button(tabs.getSelectedComponent(), choice).doClick();
            }
            return null;
        });
        click(() -> button(d, "Print"));
        await(() -> fixture.requests(kind).size() > before);
        // The printed text is the second argument of the first request recorded after before.
        return (String) fixture.requests(kind).get(before).args.get(1);
    }

    private static void assertPrinted(String text, String... lines) {
        for (String line : lines) {
            assertTrue(text.contains(line), "\"" + line + "\" in:\n" + text);
        }
    }

    @Test
    void printsTheListOfAllSelectedOrGroupedContacts() throws Exception {
        start(null);
        select("Ann Lee", "Cid Moore");
        // Tab 0 with no choices prints every contact, including Bob and Team, although only Ann
        // and Cid are selected.
        String all = print(command(fixture.module, "PrintAction"), "print", 0);
        assertPrinted(all, "Ann Lee", "Bob Stone", "Cid Moore", "Team Blue",
                // home is address block 1, mobile block 0, work block 2 with its extension
                "Home: 555001", "Mobile: 555000", "Work: 555002 Ext 12", "P: ann0@ex.org", "W: http://ann2.org");

        // Choosing "Selected Contacts" narrows the list to the two selected rows.
        String selected = print(command(fixture.module, "PrintAction"), "print", 0, "Selected Contacts");
        assertPrinted(selected, "Ann Lee", "Cid Moore");
        assertFalse(selected.contains("Bob Stone"), selected);

        select("Team Blue");
        String group = print(command(fixture.module, "PrintAction"), "print", 0, "Contacts under Selected Parent",
                "Show phone numbers", "Show e-mail accounts", "Show web addresses");
        assertPrinted(group, "Ann Lee", "Bob Stone");
        // After the three Show clicks, the group print may contain neither phone labels nor e-mail
        // addresses, and Cid is not in the group.
        assertFalse(group.contains("Cid Moore") || group.contains("Phone") || group.contains("@"), group);
    }

    @Test
    void printsEveryFieldOfTheSelectedContacts() throws Exception {
        start(null);
        select("Ann Lee");
        // Tab 1 prints every field of each selected contact.
        String text = print(command(fixture.module, "PrintAction"), "print", 1);
        // "Created By:\t" checks only that the label is present, not its value.
        assertPrinted(text, "First Name:\tAnn", "Last Name:\tLee", "Company:\tLee Inc", "Created By:\t",
                "Follow Up:\tCall back",
                "Home Address:\t1 Ann St, City1", "Business & Mailing Address:\t2 Ann St, City2", "Other Address:\t0 Ann St, City0",
                "Home:\t555001", "Business:\t555002 Ext 12", "Mobile:\t555000",
                "Email:\tann0@ex.org", "Home Email:\tann1@ex.org", "Work Email:\tann2@ex.org",
                "Web:\thttp://ann0.org", "Work Web:\thttp://ann2.org", "Spouse\tSam", "Notes of Ann");
        assertFalse(text.contains("Bob"), text);
    }

    @Test
    void contactWindowPreviewsItsContactWithCustomFields() throws Exception {
        start(null);
        select("Ann Lee");
        // Opens the contact window synchronously on the event thread, unlike print, which queues
        // its command.
        onEdt(() -> { command(fixture.module, "EditContactAction").run(); return null; });
        await(() -> fixture.module.getContactFrameWindows().getWindows().size() == 1);
        ContactDetailPanel window = (ContactDetailPanel) fixture.module.getContactFrameWindows().getWindows().get(0).getDetailPanel();
        // The preview waits for the window's mainPanel to exist before printing from it.
        await(() -> window.mainPanel != null);

        // The contact window's preview is recorded under the kind "printPreview" instead of
        // "print".
        String text = print(command(window, "PrintPreviewAction"), "printPreview", 1);
        assertPrinted(text, "First Name:\tAnn", "Spouse\tSam");
        assertFalse(text.contains("Bob"), text);
    }

    @Test
    void screenTablePrintIsForGoldUsersOnly() throws Exception {
        start(null);
        SwingUtilities.invokeLater(command(fixture.module, "PrintAction"));
        JDialog printDialog = dialog();
        // Tab 2 is the screen table, which a user without gold preferences may not print.
        onEdt(() -> { all(printDialog, JTabbedPane.class).get(0).setSelectedIndex(2); return null; });
        click(() -> button(printDialog, "Print"));
        JDialog notice = dialog(printDialog);
        assertEquals(GOLD_NOTICE, onEdt(() -> all(notice, JOptionPane.class).get(0).getMessage()));
        click(() -> button(notice, "OK"));
        // The print dialog is still open after the notice closes; Cancel closes it without
        // printing.
        click(() -> button(printDialog, "Cancel"));
        await(() -> !printDialog.isShowing());
        // The refused print must leave no "print" request at all.
        assertTrue(fixture.requests("print").isEmpty());
    }

    @Test
    void goldUserPrintsAddressColumnsAndTheScreenTable() throws Exception {
        start(ModuleFixture.gold());
        String list = print(command(fixture.module, "PrintAction"), "print", 0, "Show phone numbers",
                "Show e-mail accounts", "Show web addresses", "Show home address (Gold Edition Only)",
                "Show work address (Gold Edition Only)");
        // With (?s) the dot also matches line breaks; the row must read Ann Lee, then "1 Ann St"
        // and "2 Ann St" as pipe-separated columns.
        assertTrue(list.matches("(?s).*Ann Lee\\s*\\|\\s*1 Ann St\\s*\\|\\s*2 Ann St.*"), list);

        String table = print(command(fixture.module, "PrintAction"), "print", 2);
        assertPrinted(table, "Ann Lee", "Bob Stone", "Cid Moore", "555001");
    }

    /** The host's Tools menu item of that name, clicked. */
    private void tools(String item) throws Exception {
        click(() -> {
            // The menu bar comes from the frame that holds the module.
            JMenuBar bar = ((JFrame) SwingUtilities.getWindowAncestor(fixture.module)).getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                // getMenu gives null for a bar component that is not a JMenu, and getItem gives
                // null for a separator, hence both checks.
                for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                    if (menu.getItem(j) != null && item.equals(menu.getItem(j).getText())) {
                        return menu.getItem(j);
                    }
                }
            }
            throw new AssertionError("no menu item " + item);
        });
    }

    @Test
    void optionsAreShownSavedAndAppliedToTheList() throws Exception {
        // No contacts are seeded here; only the preferences matter.
        fixture = ModuleFixture.prepare();
        ContactBookConfig preferences = new ContactBookConfig();
        preferences.fontScaleIndex = 2;
        preferences.defaultContactType = 2;
        preferences.gridLineMode = 1;
        preferences.colorSettings = "V1 16777215\t15658734\t255";
        fixture.launch(preferences);
        tools("Options...");
        JDialog d = dialog();
        // Combos are taken in component order, which the first assertion shows to be font size,
        // default contact type and grid mode.
        List<JComboBox> combos = onEdt(() -> all(d, JComboBox.class));
        assertEquals(List.of("Extra Large", "Prospect", "Vertical Grids"),
                onEdt(() -> List.of(combos.get(0).getSelectedItem().toString(), combos.get(1).getSelectedItem().toString(),
                        combos.get(2).getSelectedItem().toString())));

        onEdt(() -> {
            combos.get(0).setSelectedItem("Large");
            combos.get(1).setSelectedItem("Business");
            combos.get(2).setSelectedItem("Horizontal Grids");
            return null;
        });
        click(() -> button(d, "OK"));
        await(() -> !d.isShowing());

        // The preferences are read back from the "prefs" file in the fixture's folder, so both the
        // live object and the stored copy are checked.
        ContactBookConfig saved = new ContactBookConfig(new File(fixture.folder, "prefs"));
        for (ContactBookConfig config : List.of(preferences, saved)) {
            // Large, Business and Horizontal Grids give 1, 1 and 2; the colour read through
            // getColor at index 2 keeps its low 24 bits at 255.
            assertEquals(List.of(1, 1, 2, 255), List.of(config.fontScaleIndex, config.defaultContactType, config.gridLineMode,
                    ContactBookConfig.getColor(config.colorSettings, 2).getRGB() & 0xFFFFFF));
        }
        ContactTreeTable table = fixture.module.contactListPanel.contactTable;
        // The new grid mode must already show on the list table: horizontal lines on, vertical
        // lines off.
        assertEquals(List.of(true, false), onEdt(() -> List.of(table.getShowHorizontalLines(), table.getShowVerticalLines())));
    }

    @Test
    void shareShowsTheGoldNoticeToOtherUsers() throws Exception {
        start(null);
        // Without gold preferences, Share... brings up the notice instead of the sharing editor.
        tools("Share...");
        JDialog notice = dialog();
        assertEquals(GOLD_NOTICE, onEdt(() -> all(notice, JOptionPane.class).get(0).getMessage()));
        click(() -> button(notice, "OK"));
        await(() -> !notice.isShowing());
        // Once the notice closes, no other dialog may remain.
        assertFalse(anyDialog());
    }

    /** Tools > Share...: adds the user to the book's sharing list, or takes him off it, and presses OK. */
    private void share(int userCode, boolean add) throws Exception {
        tools("Share...");
        JDialog d = dialog();
        SharingDialogPanel editor = onEdt(() -> all(d, SharingDialogPanel.class).get(0));
        onEdt(() -> {
            JComboBox users = all(editor, JComboBox.class).get(0);
            JList shared = all(editor, JList.class).get(0);
            // Adding looks the user up in the users combo, removing looks him up in the shared
            // list.
            ListModel model = add ? users.getModel() : shared.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                if (((UserInfoData) model.getElementAt(i)).getUserCode() == userCode) {
                    // Index -1 clears the other control, so Add or Remove acts only on the chosen
                    // side.
                    users.setSelectedIndex(add ? i : -1);
                    shared.setSelectedIndex(add ? -1 : i);
                }
            }
            button(editor, add ? "Add" : "Remove").doClick();
            return null;
        });
        click(() -> button(d, "OK"));
        await(() -> !d.isShowing());
    }

    /** Closes the module and starts it again as the user (gold). */
    private void restartAs(int userCode) throws Exception {
        fixture.close();
        // The user code goes to the relaunched module through the contacts.user system property.
        System.setProperty("contacts.user", Integer.toString(userCode));
        fixture.launch(ModuleFixture.gold());
    }

    @Test
    void goldUserSharesTheBook() throws Exception {
        start(ModuleFixture.gold());
        share(3, true);
        restartAs(3);
        // offered(1) gives the book of user 1 as now offered to user 3, or null when none is
        // offered.
        UserInfoData book = fixture.offered(1);
        assertNotNull(book);
        onEdt(() -> {
            fixture.module.setCurrentUser(book);
            return null;
        });
        // At least four rows means all four seeded records of user 1 are shown from the shared
        // book.
        await(() -> fixture.module.contactListPanel.contactTable.getRowCount() >= 4);

        restartAs(1);
        // Back as user 1, user 3 is taken off the list, so after the next restart no book of user
        // 1 is offered.
        share(3, false);
        restartAs(3);
        assertNull(fixture.offered(1));
    }
}
