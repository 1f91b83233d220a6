/*
 * Drives contact windows from end to end, as a user would: a test starts a module fixture, opens
 * windows through module commands, fills widgets found by field name through reflection, fires
 * window commands, and answers option panes and file choosers by polling the showing windows. Each
 * result is checked twice: in the stored record, read back with a new ContactLoader, and in the
 * list row, found by contact code in the visible tree. Windows are tracked through the module's
 * contact frame list; openWindow counts them before a command and waits for a newer one that is
 * built and showing. Commands that open a modal dialog are queued with later, so the test thread
 * stays free to answer the dialog.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.core.HostRequest;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.data.ModuleItemData;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.services.WindowInterface;
import com.uvc.ui.DateChooser;
import com.uvc.utils.LocaleUtils;
import mail.InvitationDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import shared.ContactBookConfig;
import shared.ContactFollowUpDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import static app.contact.ModuleFixture.await;
import static app.contact.ModuleFixture.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The contact window: new, open, edit, save and close, the mailing address, birthday,
 * photo, categories, follow-up and custom fields, driven through the module's commands and the
 * window's own actions as a user's clicks would.
 */
@Timeout(90)
class ContactWindowTest {
    /**
     * Set at the start of each test; the custom fields test replaces it, and the AfterEach method
     * closes whichever fixture is current.
     */
    private ModuleFixture fixture;

    @AfterEach
    void close() throws Exception {
        if (fixture != null) {
            fixture.close();
        }
    }

    // ---- helpers (ListEditTest uses them too) ----

    static Object get(Object owner, String name) throws Exception {
        // Starts at the runtime class and walks up to each superclass until a declared field of
        // that name is found; NoSuchFieldException is rethrown only once the top class has been
        // searched.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * The field must hold a JTextComponent; setText runs on the event thread, so document
     * listeners react as they would to typing.
     */
    static void text(Object owner, String field, String value) throws Exception {
        onEdt(() -> {
            ((JTextComponent) get(owner, field)).setText(value);
            return null;
        });
    }

    /**
     * doClick sends a full press and release, so the button's listeners run as they would for a
     * mouse click.
     */
    static void click(Object owner, String field) throws Exception {
        onEdt(() -> {
            ((AbstractButton) get(owner, field)).doClick();
            return null;
        });
    }

    /**
     * Unlike onEdt, this returns at once, so a command that blocks on a modal question or file
     * chooser does not stall the test thread that must answer it.
     */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Runs the command on the event thread and returns only when its handler does, so it must not
     * be used for commands that show a modal dialog.
     */
    static void command(ActionEventTarget target, String command) throws Exception {
        onEdt(() -> {
            target.fire(command);
            return null;
        });
    }

    /**
     * Hides whether a command goes to the module or to a single window, so the same command helper
     * serves both.
     */
    interface ActionEventTarget {
        void fire(String command);
    }

    static ActionEventTarget module(ModuleFixture fixture) {
        return c -> fixture.module.actionPerformed(new ActionEvent(fixture.module, ActionEvent.ACTION_PERFORMED, c));
    }

    static ActionEventTarget window(ContactDetailPanel panel) {
        return c -> panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, c));
    }

    static List<WindowInterface> windows(ModuleFixture fixture) {
        return fixture.module.getContactFrameWindows().getWindows();
    }

    /** Fires a module command that opens a contact window; returns the window's panel once built. */
    static ContactDetailPanel openWindow(ModuleFixture fixture, String command) throws Exception {
        // The count is taken before firing, so newestWindow waits for growth and not just for any
        // window.
        final int before = windows(fixture).size();
        command(module(fixture), command);
        return newestWindow(fixture, before);
    }

    static ContactDetailPanel newestWindow(ModuleFixture fixture, int before) throws Exception {
        // The newest window is the last in the list; the second await also needs the main tab
        // built and the frame showing before callers touch widgets.
        await(() -> windows(fixture).size() > before);
        ContactDetailPanel panel = (ContactDetailPanel) windows(fixture).get(windows(fixture).size() - 1).getDetailPanel();
        await(() -> panel.mainPanel != null && panel.getParentWindow() instanceof Window && ((Window) panel.getParentWindow()).isShowing());
        return panel;
    }

    /**
     * Compares by identity, so a window reopened for the same contact does not count as the closed
     * one.
     */
    static boolean isOpen(ModuleFixture fixture, ContactDetailPanel panel) {
        for (WindowInterface w : windows(fixture)) {
            if (w.getDetailPanel() == panel) {
                return true;
            }
        }
        return false;
    }

    static void awaitClosed(ModuleFixture fixture, ContactDetailPanel panel) throws Exception {
        await(() -> !isOpen(fixture, panel));
    }

    /** Shows a tab so its widgets are built (the tabs build on first showing). */
    static void showTab(ContactDetailPanel panel, JComponent tab) throws Exception {
        onEdt(() -> {
            panel.tabbedPane.setSelectedComponent(tab);
            return null;
        });
        await(() -> {
            try {
                return (Boolean) get(tab, tab instanceof PhoneFieldsPanel ? "ivDidInitial" : "built");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits for the open question or message, presses the button of that index, returns the message. */
    static String answer(int option) throws Exception {
        // The one-element array carries the found pane out of the polling lambda; the first
        // showing JDialog that holds a JOptionPane is taken.
        final JOptionPane[] pane = new JOptionPane[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    Component c = findType(((JDialog) w).getContentPane(), JOptionPane.class);
                    if (c != null) {
                        pane[0] = (JOptionPane) c;
                        return true;
                    }
                }
            }
            return false;
        });
        // The message is read before the value is set, because setting the value closes the option
        // pane's dialog; the Integer matches the option constants such as JOptionPane.YES_OPTION.
        return onEdt(() -> {
            String message = String.valueOf(pane[0].getMessage());
            pane[0].setValue(Integer.valueOf(option));
            return message;
        });
    }

    /** The showing window of the given class. */
    static <T extends Window> T dialog(Class<T> type) throws Exception {
        // For JDialog.class only a dialog that holds a JFileChooser matches, so
        // dialog(JDialog.class) means the file chooser; any other type matches its first showing
        // instance.
        final Window[] found = new Window[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && type.isInstance(w) && (type != JDialog.class || findType(w, JFileChooser.class) != null)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** Picks files in the open file chooser. */
    static void choose(File... files) throws Exception {
        // Picks the selection call by the chooser's mode: multi-select gets every file,
        // single-select gets only the first; approveSelection then acts as the Open button.
        JDialog chooserDialog = dialog(JDialog.class);
        onEdt(() -> {
            JFileChooser chooser = (JFileChooser) findType(chooserDialog, JFileChooser.class);
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
            return null;
        });
    }

    /**
     * Button texts must match exactly, including case; a missing button fails with its label as
     * the message.
     */
    static void press(Container container, String label) throws Exception {
        onEdt(() -> {
            AbstractButton button = findButton(container, label);
            assertNotNull(button, label);
            button.doClick();
            return null;
        });
    }

    /**
     * A depth-first search in component order; the first match wins, and only components actually
     * in the container tree are searched.
     */
    static AbstractButton findButton(Container container, String label) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = findButton((Container) child, label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * The same search as findButton but by class, so a subclass of the type also matches.
     */
    static Component findType(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component c = findType((Container) child, type);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Clears the list's count line, which the next reload of the list sets again. */
    static void markList(ModuleFixture fixture) throws Exception {
        // Must run before the action that reloads the list; otherwise awaitListReloaded could pass
        // at once on the label left by an earlier load.
        onEdt(() -> {
            fixture.module.contactListPanel.countLabel.setText("");
            return null;
        });
    }

    /** Waits for the reload started after markList (it ends by restoring the selection it began with). */
    static void awaitListReloaded(ModuleFixture fixture) throws Exception {
        // The suffix comes from the same locale bundle the list uses, so the check holds in any
        // language.
        String found = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Record(s)_found");
        await(() -> fixture.module.contactListPanel.countLabel.getText().endsWith(found));
    }

    /** Adds a contact through a new window (Save and Close) and waits until the list shows it. */
    static int addContact(ModuleFixture fixture, String first, String last) throws Exception {
        // markList comes before the save, so the awaited reload is the one the save started; the
        // row check then makes sure the list already holds the new contact.
        ContactDetailPanel panel = openWindow(fixture, "NewPersonalContactAction");
        text(panel.mainPanel, "nameField", first);
        text(panel.mainPanel, "surnameField", last);
        markList(fixture);
        // This helper does not answer a question, so it only works when the save asks none; the
        // invitation question comes only for contacts with an e-mail address, as the invitation
        // tests show.
        command(window(panel), "SaveCloseAction");
        awaitClosed(fixture, panel);
        awaitListReloaded(fixture);
        await(() -> row(fixture, panel.contactInfo.code) != null);
        // The code is read after the save, which gives the new contact its code.
        return panel.contactInfo.code;
    }

    /** Stores a contact the way the window's save does, without the module knowing of it. */
    static int store(ModuleFixture fixture, String first, String last, int bitFlags) {
        // Writes through ContactDataQuery without going through the module, so no window or list
        // refresh happens; user 1 and record type 1 match the other helpers.
        ContactLoader c = new ContactLoader(fixture.application);
        c.contactRecord.userCode = 1;
        c.contactRecord.recordType = 1;
        c.contactRecord.firstName = first;
        c.contactRecord.lastName = last;
        c.contactRecord.displayName = first + " " + last;
        c.contactRecord.bitFlags = bitFlags;
        // saveContact fills the record's code, which is returned for openItem and stored.
        assertTrue(ContactDataQuery.saveContact(fixture.module.globalPool, c, true));
        return c.contactRecord.code;
    }

    /** The contact as stored, read as the window reads it. */
    static ContactLoader stored(ModuleFixture fixture, int code) {
        // A new loader each time, so the values come from the store and not from a window's copy.
        ContactLoader l = new ContactLoader(fixture.application);
        l.contactRecord.userCode = 1;
        l.loadContact(code, 1);
        return l;
    }

    /** The list row (tree path) of a contact, or null. */
    static TreePath row(ModuleFixture fixture, int code) {
        // Only visible rows are scanned, so a contact inside a collapsed group returns null.
        ContactTreeTable table = fixture.module.contactListPanel.contactTable;
        for (int r = 0; r < table.getRowCount(); r++) {
            TreePath path = table.getTree().getPathForRow(r);
            if (path.getLastPathComponent() instanceof ContactListEntry
                    && ((ContactListEntry) path.getLastPathComponent()).contact.getCode() == code) {
                return path;
            }
        }
        return null;
    }

    /** Selects the list rows of the contacts once no load runs: a load ends by restoring the selection it began with. */
    static void select(ModuleFixture fixture, int... codes) throws Exception {
        // A running load would put back its own saved selection, so this retries until no load
        // runs and only then sets the paths.
        await(() -> {
            if (fixture.loading()) {
                return false;
            }
            List<TreePath> paths = new ArrayList<>();
            for (int code : codes) {
                TreePath path = row(fixture, code);
                assertNotNull(path, "row of contact " + code);
                paths.add(path);
            }
            fixture.module.contactListPanel.contactTable.getTree().setSelectionPaths(paths.toArray(new TreePath[0]));
            return true;
        });
    }

    /** The list's contact (what the list shows for it); on the event thread. */
    static ContactInfoDetails listed(ModuleFixture fixture, int code) throws Exception {
        return onEdt(() -> listedNow(fixture, code));
    }

    /**
     * Must run on the event thread, as listed does; the bare form serves await lambdas that read
     * the live tree.
     */
    static ContactInfoDetails listedNow(ModuleFixture fixture, int code) {
        TreePath path = row(fixture, code);
        return path == null ? null : ((ContactListEntry) path.getLastPathComponent()).contact;
    }

    /**
     * Checks that the opened window holds the selected contact, so a stale selection cannot pass
     * silently.
     */
    static ContactDetailPanel openSelected(ModuleFixture fixture, int code) throws Exception {
        select(fixture, code);
        ContactDetailPanel panel = openWindow(fixture, "EditContactAction");
        assertEquals(code, panel.contactInfo.code);
        return panel;
    }

    /**
     * The five tabs must appear in this order with these classes and titles; the custom fields
     * tab, which only the gold edition adds, is not part of this check.
     */
    static void assertTabs(ContactDetailPanel panel) {
        Class<?>[] tabs = {ContactEditPanel.class, PhonePanel.class, ContactInfoPanel.class, PhoneFieldsPanel.class, OtherDetailsPanel.class};
        String[] titles = {"General", "Home", "Business", "Personal/Mobile", "Other"};
        assertEquals(5, panel.tabbedPane.getTabCount());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], panel.tabbedPane.getComponentAt(i).getClass());
            assertEquals(titles[i], panel.tabbedPane.getTitleAt(i));
        }
    }

    /**
     * Month is 1-based here and converted to Calendar's 0-based form: day(1980, 5, 17) becomes
     * GregorianCalendar(1980, 4, 17), midnight local time on 17 May.
     */
    static Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    // ---- 1. new contact ----

    @Test
    void newContactCommandsOpenTheFiveTabsAndSaveAndCloseAddsTheContact() throws Exception {
        fixture = ModuleFixture.start();
        String[] commands = {"NewPersonalContactAction", "NewBusinessContactAction", "NewDefaultContactAction", "NewAction",
                "NewContactAction", "NewGroupAction"};
        // Only the business command gives record type 2; all the others, the group command
        // included, give type 1.
        int[] types = {1, 2, 1, 1, 1, 1};
        for (int i = 0; i < commands.length; i++) {
            ContactDetailPanel panel = openWindow(fixture, commands[i]);
            assertTrue(panel.newContact, commands[i]);
            assertEquals(types[i], panel.contactInfo.recordType, commands[i]);
            // Bit 2 of bitFlags is set only for the sixth command, NewGroupAction.
            assertEquals(i == 5, (panel.contactInfo.bitFlags & 2) != 0, commands[i] + " makes a group contact");
            assertTabs(panel);
            onEdt(() -> {
                // doClose(false) closes each test window; the next window is then counted from the
                // list as it stands.
                panel.getParentWindow().doClose(false);
                return null;
            });
        }
        // The host's own entry point must build the same five tabs as the commands.
        ContactDetailPanel hostNew = onEdt(() -> fixture.module.createNewContact(1, 0));
        await(() -> hostNew.mainPanel != null);
        assertTrue(hostNew.newContact);
        assertTabs(hostNew);
        onEdt(() -> {
            hostNew.getParentWindow().doClose(false);
            return null;
        });

        int code = addContact(fixture, "Ann", "Archer");
        assertEquals("Archer", stored(fixture, code).contactRecord.lastName);
        assertEquals("Ann Archer", listed(fixture, code).toString());
    }

    @Test
    void saveAndNewStoresTheContactAndOpensANewOneOfTheSameType() throws Exception {
        fixture = ModuleFixture.start();
        ContactDetailPanel panel = openWindow(fixture, "NewBusinessContactAction");
        text(panel.mainPanel, "nameField", "Bea");
        command(window(panel), "SaveAndNewAction");
        awaitClosed(fixture, panel);
        // The first window is already closed, so waiting for more than zero windows finds the new
        // one; assertNotSame checks that it is a fresh window.
        ContactDetailPanel next = newestWindow(fixture, 0);
        assertNotSame(panel, next);
        assertTrue(next.newContact);
        assertEquals(2, next.contactInfo.recordType);
        assertEquals("Bea", stored(fixture, panel.contactInfo.code).contactRecord.firstName);
        await(() -> row(fixture, panel.contactInfo.code) != null);
    }

    @Test
    void theInvitationOfferedForANewContactWithAnEmailMailsIt() throws Exception {
        fixture = ModuleFixture.start();
        ContactDetailPanel panel = openWindow(fixture, "NewPersonalContactAction");
        text(panel.mainPanel, "nameField", "Ann");
        text(panel.mainPanel, "emailField", "ann@example.org");
        command(window(panel), "SaveCloseAction");
        // YES answers the invitation offer that appears after saving a new contact with an e-mail
        // address.
        answer(JOptionPane.YES_OPTION);
        InvitationDialog invitation = dialog(InvitationDialog.class);
        press(invitation, "Send");
        // The fixture records host requests by name; the first argument is the list of recipients.
        await(() -> fixture.requests("sendMail").size() == 1);
        assertEquals("[ann@example.org]", fixture.requests("sendMail").get(0).args.get(0).toString());
    }

    // ---- 2. open and edit ----

    @Test
    void editsOnEveryTabOfAnOpenedContactReachTheDatabaseAndTheList() throws Exception {
        fixture = ModuleFixture.start();
        int code = addContact(fixture, "Alice", "Smith");
        ContactDetailPanel w = openSelected(fixture, code);
        assertFalse(w.newContact);
        text(w.mainPanel, "nameField", "Alicia");
        text(w.mainPanel, "emailField", "alicia@example.org");
        onEdt(() -> {
            w.mainPanel.getNoteEditor().setText("met at the fair");
            return null;
        });
        // Each tab is shown before its fields are set, because its widgets do not exist until it
        // is first shown.
        showTab(w, w.homePanel);
        text(w.homePanel, "phoneField", "555-1000");
        text(get(w.homePanel, "addressEditor"), "cityField", "Springfield");
        showTab(w, w.businessPanel);
        text(w.businessPanel, "companyField", "Acme");
        text(w.businessPanel, "phoneField", "555-2000");
        text(get(w.businessPanel, "addressEditor"), "cityField", "Shelbyville");
        showTab(w, w.personalPanel);
        text(w.personalPanel, "ivPhoneField", "555-3000");
        text(w.personalPanel, "ivURLField", "http://alicia.example.org");
        showTab(w, w.otherPanel);
        text(w.otherPanel, "nicknameField", "Ali");
        text(get(w.otherPanel, "addressPanel"), "cityField", "Ogdenville");
        onEdt(() -> {
            ((DateChooser) get(w.otherPanel, "birthdayField")).setDate(day(1980, 5, 17));
            return null;
        });
        command(window(w), "SaveCloseAction");
        awaitClosed(fixture, w);

        ContactLoader s = stored(fixture, code);
        assertEquals("Alicia", s.contactRecord.firstName);
        assertTrue(s.contactRecord.notes.contains("met at the fair"));
        assertEquals("Acme", s.contactRecord.company);
        assertEquals("Ali", s.contactRecord.nickName);
        assertEquals(day(1980, 5, 17), s.contactRecord.birthday);
        // Home tab: the home section; Business tab: the business section; Personal/Mobile and
        // Other: the personal section (see the address slots of ContactLoader).
        assertEquals("555-1000", s.businessAddress.phone);
        assertEquals("Springfield", s.businessAddress.city);
        assertEquals("555-2000", s.otherAddress.phone);
        assertEquals("Shelbyville", s.otherAddress.city);
        assertEquals("555-3000", s.homeAddress.phone);
        assertEquals("http://alicia.example.org", s.homeAddress.web);
        assertEquals("Ogdenville", s.homeAddress.city);
        assertEquals("alicia@example.org", s.homeAddress.email);

        // Waits for the list to pick up the new first name before reading the row's phone and
        // company nodes.
        await(() -> listedNow(fixture, code) != null && listedNow(fixture, code).toString().equals("Alicia Smith"));
        ContactInfoDetails inList = listed(fixture, code);
        assertEquals("555-1000", inList.findNode(ContactInfoNodeType.HPHONE).getName());
        assertEquals("555-3000", inList.findNode(ContactInfoNodeType.MPHONE).getName());
        assertEquals("Acme", inList.getCompany());
    }

    @Test
    void aSectionSwitchedOffInTheWindowShowsNoNumbersInTheReloadedList() throws Exception {
        fixture = ModuleFixture.start();
        ContactDetailPanel panel = openWindow(fixture, "NewPersonalContactAction");
        text(panel.mainPanel, "nameField", "Max");
        // The click switches the home section off for this new contact.
        click(panel.mainPanel, "homeInfoCheckBox");
        showTab(panel, panel.homePanel);
        text(panel.homePanel, "phoneField", "555-1000");
        showTab(panel, panel.personalPanel);
        text(panel.personalPanel, "ivPhoneField", "555-3000");
        command(window(panel), "SaveCloseAction");
        awaitClosed(fixture, panel);
        int code = panel.contactInfo.code;

        markList(fixture);
        onEdt(() -> {
            fixture.module.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);
            return null;
        });
        awaitListReloaded(fixture);
        // Waits for the mobile number first, so the absent home number is not checked on a row
        // that has not finished loading.
        await(() -> listedNow(fixture, code) != null && listedNow(fixture, code).findNode(ContactInfoNodeType.MPHONE) != null);
        assertNull(listed(fixture, code).findNode(ContactInfoNodeType.HPHONE), "Home Information is off");
    }

    @Test
    void enterDoubleClickAndTheHostOpenTheContactInOneWindow() throws Exception {
        fixture = ModuleFixture.start();
        int code = addContact(fixture, "Ann", "Archer");
        ContactTreeTable table = fixture.module.contactListPanel.contactTable;
        select(fixture, code);
        onEdt(() -> {
            // Enter on the selected row must open it, as a pressed key would.
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        ContactDetailPanel byEnter = newestWindow(fixture, 0);
        assertEquals(code, byEnter.contactInfo.code);
        onEdt(() -> {
            // doClose(true) on an unchanged window closes it without a question, so awaitClosed
            // ends quickly.
            byEnter.getParentWindow().doClose(true);
            return null;
        });
        awaitClosed(fixture, byEnter);

        onEdt(() -> {
            java.awt.Rectangle cell = table.getCellRect(table.getTree().getRowForPath(row(fixture, code)), 1, true);
            // A double click (count 2) five pixels inside the row's column 1 cell.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 2, false));
            return null;
        });
        ContactDetailPanel byDoubleClick = newestWindow(fixture, 0);
        assertEquals(code, byDoubleClick.contactInfo.code);

        onEdt(() -> fixture.module.openItem(new ModuleItemData(1, 1, code, 0, 0), null));
        command(module(fixture), "EditContactAction");
        // The sleep gives a wrongly opened second window time to appear before the count is
        // checked.
        Thread.sleep(300);
        assertEquals(1, windows(fixture).size(), "an open window is reused");
        assertSame(byDoubleClick, windows(fixture).get(0).getDetailPanel());
    }

    // ---- 3. close with changes, e-mail check ----

    @Test
    void closingAChangedWindowAsksThenYesSavesAndNoDiscards() throws Exception {
        fixture = ModuleFixture.start();
        int code = addContact(fixture, "Ann", "Archer");
        ContactDetailPanel w = openSelected(fixture, code);
        text(w.mainPanel, "nameField", "Anna");
        // Queued with later because the close shows a modal question that answer must press.
        later(() -> window(w).fire("CloseAction"));
        assertEquals(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
                answer(JOptionPane.YES_OPTION));
        awaitClosed(fixture, w);
        assertEquals("Anna", stored(fixture, code).contactRecord.firstName);

        ContactDetailPanel again = openSelected(fixture, code);
        text(again.mainPanel, "nameField", "Annie");
        later(() -> window(again).fire("CloseAction"));
        answer(JOptionPane.NO_OPTION);
        awaitClosed(fixture, again);
        assertEquals("Anna", stored(fixture, code).contactRecord.firstName);

        ContactDetailPanel unchanged = openSelected(fixture, code);
        onEdt(() -> {
            unchanged.getParentWindow().doClose(true);
            return null;
        });
        // Checked right after doClose with no wait: an unchanged window is gone at once, with no
        // question in between.
        assertFalse(isOpen(fixture, unchanged), "an unchanged window closes without asking");
    }

    @Test
    void aWebPageAndEmailsAddedAndUndoneInTheListLeaveTheOpenWindowUnchanged() throws Exception {
        fixture = ModuleFixture.start();
        int code = addContact(fixture, "Ann", "Archer");
        ContactDetailPanel w = openSelected(fixture, code);
        // Both panels are shown so their widgets exist before the list changes push values into
        // the window.
        showTab(w, w.personalPanel);
        showTab(w, w.businessPanel);
        // the list's Web-page, E-mail, Business E-mail and Business Web-page columns
        String[] values = {"www.ann.example", "ann@example.org", "ann@work.example", "www.work.example"};
        // Model columns paired with the values above; the await accepts any of the four window
        // fields, since each column feeds a different one.
        int[] columns = {9, 5, 6, 10};
        for (int i = 0; i < 4; i++) {
            int column = columns[i];
            String value = values[i];
            onEdt(() -> {
                fixture.module.contactListPanel.treeModel.setValueAt(value, row(fixture, code).getLastPathComponent(), column);
                return null;
            });
            await(() -> value.equals(w.contactNotes.web) || value.equals(w.contactNotes.email) || value.equals(w.contactMeta.email)
                    || value.equals(w.contactMeta.web));
        }
        for (int i = 0; i < 4; i++) {
            onEdt(() -> {
                // Four undos, one per edit, must clear every pushed value.
                fixture.application.getUndoManager().undo();
                return null;
            });
        }
        await(() -> w.contactNotes.web == null && w.contactNotes.email == null && w.contactMeta.email == null
                && w.contactMeta.web == null);
        later(() -> window(w).fire("CloseAction"));
        awaitClosed(fixture, w);
    }

    @Test
    void anInvalidEmailIsRefusedWithTheCodesMessage() throws Exception {
        fixture = ModuleFixture.start();
        ContactDetailPanel panel = openWindow(fixture, "NewPersonalContactAction");
        text(panel.mainPanel, "nameField", "Carl");
        text(panel.mainPanel, "workEmailField", "carl at example");
        // Queued with later because the refusal is shown as a modal message.
        later(() -> window(panel).fire("SaveCloseAction"));
        assertEquals(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Email_is_not_valid"), answer(JOptionPane.OK_OPTION));
        // The pause gives a wrong close time to happen; the window must stay open on the General
        // tab with code 0.
        Thread.sleep(300);
        assertTrue(isOpen(fixture, panel));
        assertSame(panel.mainPanel, onEdt(() -> panel.tabbedPane.getSelectedComponent()));
        assertEquals(0, panel.contactInfo.code, "nothing was stored");

        text(panel.mainPanel, "workEmailField", "carl@example.org");
        later(() -> window(panel).fire("SaveCloseAction"));
        // a new contact with an e-mail address is offered an invitation (not gold)
        answer(JOptionPane.NO_OPTION);
        awaitClosed(fixture, panel);
        assertEquals("carl@example.org", stored(fixture, panel.contactInfo.code).otherAddress.email);
    }

    // ---- 4. mailing address ----

    @Test
    void exactlyOneAddressIsTheMailingAddress() throws Exception {
        fixture = ModuleFixture.start();
        ContactDetailPanel panel = openWindow(fixture, "NewBusinessContactAction");
        text(panel.mainPanel, "nameField", "Dora");
        showTab(panel, panel.businessPanel);
        showTab(panel, panel.homePanel);
        showTab(panel, panel.otherPanel);
        // A new business contact starts with the business address as the mailing one.
        assertTrue(panel.businessPanel.isMailingAddress(), "a business contact mails to the business address");
        assertFalse(panel.homePanel.isMailingAddress());

        // Ticking one tab's box must clear the others, so exactly one address is marked.
        click(get(panel.otherPanel, "addressPanel"), "mailingCheckBox");
        assertTrue(panel.otherPanel.isMailingAddress());
        assertFalse(panel.businessPanel.isMailingAddress());
        assertFalse(panel.homePanel.isMailingAddress());

        click(get(panel.homePanel, "addressEditor"), "mailingCheckBox");
        assertTrue(panel.homePanel.isMailingAddress());
        assertFalse(panel.otherPanel.isMailingAddress());
        assertFalse(panel.businessPanel.isMailingAddress());

        command(window(panel), "SaveCloseAction");
        awaitClosed(fixture, panel);
        // The stored type is the one for the home tab, whose box was ticked last.
        assertEquals(1, stored(fixture, panel.contactInfo.code).contactRecord.mailingAddressType);
    }

    // ---- 5. birthday ----

    @Test
    void aSavedBirthdayGoesToTheHostCalendar() throws Exception {
        fixture = ModuleFixture.start();
        ContactDetailPanel panel = openWindow(fixture, "NewPersonalContactAction");
        text(panel.mainPanel, "nameField", "Eve");
        text(panel.mainPanel, "surnameField", "Young");
        showTab(panel, panel.otherPanel);
        // The auto-create box starts ticked for a new contact.
        assertTrue(((AbstractButton) get(panel.otherPanel, "autoCreateCheck")).isSelected());
        onEdt(() -> {
            ((DateChooser) get(panel.otherPanel, "birthdayField")).setDate(day(1990, 2, 3));
            return null;
        });
        command(window(panel), "SaveCloseAction");
        awaitClosed(fixture, panel);
        await(() -> !fixture.requests("calendarEvent").isEmpty());
        HostRequest event = fixture.requests("calendarEvent").get(0);
        // The request arguments checked are the contact code, the name and the birthday, at
        // positions 2, 3 and 7.
        assertEquals(panel.contactInfo.code, event.args.get(2));
        assertEquals("Eve Young", event.args.get(3));
        assertEquals(day(1990, 2, 3), event.args.get(7));

        // without the box ticked no event is made
        ContactDetailPanel second = openWindow(fixture, "NewPersonalContactAction");
        text(second.mainPanel, "nameField", "Fay");
        showTab(second, second.otherPanel);
        onEdt(() -> {
            ((DateChooser) get(second.otherPanel, "birthdayField")).setDate(day(1991, 4, 5));
            return null;
        });
        // Unticking the box means the second save must send no calendar request.
        click(second.otherPanel, "autoCreateCheck");
        command(window(second), "SaveCloseAction");
        awaitClosed(fixture, second);
        // Waits until the second save has reached the list before counting requests, so a late
        // request would still be seen.
        await(() -> row(fixture, second.contactInfo.code) != null);
        assertEquals(1, fixture.requests("calendarEvent").size());
    }

    @Test
    void aLockedBirthdayStaysDisabledUntilItsFlagIsReset() throws Exception {
        fixture = ModuleFixture.start();
        // Stored with flag 0x10, which this test expects to lock the birthday.
        int code = store(fixture, "Gil", "Grant", 0x10);
        onEdt(() -> fixture.module.openItem(new ModuleItemData(1, 1, code, 0, 0), null));
        ContactDetailPanel w = newestWindow(fixture, 0);
        showTab(w, w.otherPanel);
        Component chooser = (Component) get(w.otherPanel, "birthdayField");
        Component resetPanel = (Component) get(w.otherPanel, "resetPanel");
        assertFalse(chooser.isEnabled());
        assertTrue(resetPanel.isVisible());

        click(w.otherPanel, "resetButton");
        assertTrue(chooser.isEnabled());
        assertTrue(((Component) get(w.otherPanel, "autoCreateCheck")).isEnabled());
        assertFalse(resetPanel.isVisible());
        // The reset must clear flag 0x10 on the window's own copy of the contact.
        assertEquals(0, w.contactInfo.bitFlags & 0x10);
    }

    // ---- 6. photo and attachments ----

    @Test
    void aPictureIsStoredAtItsZoomAndShownAgainWithTheAttachments() throws Exception {
        fixture = ModuleFixture.start();
        File picture = new File(fixture.folder, "face.png");
        // A blank 40 by 40 PNG and a small text file in the fixture's folder serve as the photo
        // and the attachment.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        File document = new File(fixture.folder, "notes.txt");
        Files.writeString(document.toPath(), "hello");

        ContactDetailPanel panel = openWindow(fixture, "NewPersonalContactAction");
        text(panel.mainPanel, "nameField", "Hal");
        Component photo = (Component) get(panel.mainPanel, "photoPanel");
        // A double click on the photo opens a file chooser, so it is queued with later and
        // answered by choose.
        later(() -> photo.dispatchEvent(new MouseEvent(photo, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        choose(picture);
        onEdt(() -> {
            ((JSlider) get(panel.mainPanel, "photoSizeSlider")).setValue(20);
            return null;
        });
        // A slider value of 20 is expected to give a zoom of 2.0.
        assertEquals(2.0f, (Float) get(photo, "zoom"));
        later(() -> panel.attachments.actionPerformed(new ActionEvent(panel, 0, "AttachAction")));
        choose(document);
        // Waits until the attachment list marks itself changed, so the save below includes the
        // file.
        await(() -> panel.attachments.isModified());
        command(window(panel), "SaveCloseAction");
        awaitClosed(fixture, panel);

        ContactLoader s = stored(fixture, panel.contactInfo.code);
        // A non-zero photo id and image bytes that decode show the picture was stored.
        assertNotEquals(0L, (long) s.photo.photoId);
        assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(s.photo.imageData)));

        ContactDetailPanel again = openSelected(fixture, panel.contactInfo.code);
        assertNotNull(get(get(again.mainPanel, "photoPanel"), "image"));
        await(() -> again.attachments.getAttachmentCount() == 1);
    }

    // ---- 7. categories ----

    @Test
    void windowCategoriesFromTheDialogAndTheToolbarAreSaved() throws Exception {
        fixture = ModuleFixture.start();
        ContactDetailPanel panel = openWindow(fixture, "NewPersonalContactAction");
        text(panel.mainPanel, "nameField", "Ida");
        command(window(panel), "CategoryTypeActionFriends");
        // The toolbar category command sets the link text at once and shows the category panel.
        assertEquals("Friends", panel.categoryLink.getText());
        assertTrue(panel.categoryPanel.isVisible());

        later(() -> window(panel).fire("CategoryAction"));
        model.NameBuilder categories = dialog(model.NameBuilder.class);
        press(categories.getContentPane(), "Family");
        // The OK text comes from UIManager, so the button is found in any look and feel or
        // language.
        press(categories.getContentPane(), UIManager.getString("OptionPane.okButtonText"));
        // Categories picked in the dialog are added after the existing one, in order.
        await(() -> panel.categoryLink.getText().equals("Friends,Family"));

        command(window(panel), "SaveCloseAction");
        awaitClosed(fixture, panel);
        assertEquals("Friends,Family", stored(fixture, panel.contactInfo.code).contactRecord.categoryLinks);
        await(() -> listedNow(fixture, panel.contactInfo.code) != null);
        assertEquals("Friends,Family", listed(fixture, panel.contactInfo.code).getCategoryLinks());
    }

    @Test
    void moduleCategoriesReachEverySelectedContact() throws Exception {
        fixture = ModuleFixture.start();
        int a = addContact(fixture, "Ann", "Archer");
        int b = addContact(fixture, "Bob", "Baker");
        // Both contacts are selected, so the dialog's choice must reach each of them.
        select(fixture, a, b);
        later(() -> module(fixture).fire("CategoryAction"));
        model.NameBuilder categories = dialog(model.NameBuilder.class);
        press(categories.getContentPane(), "Family");
        // Marked before OK, because OK starts the reload that is awaited.
        markList(fixture);
        press(categories.getContentPane(), UIManager.getString("OptionPane.okButtonText"));
        awaitListReloaded(fixture);
        assertEquals("Family", stored(fixture, a).contactRecord.categoryLinks);
        assertEquals("Family", stored(fixture, b).contactRecord.categoryLinks);

        select(fixture, b);
        command(module(fixture), "CategoryTypeActionHoliday");
        // The toolbar command adds Holiday to the selected contact only; the other keeps Family
        // alone.
        await(() -> "Family,Holiday".equals(stored(fixture, b).contactRecord.categoryLinks));
        assertEquals("Family", stored(fixture, a).contactRecord.categoryLinks);
        await(() -> listedNow(fixture, b) != null && "Family,Holiday".equals(listedNow(fixture, b).getCategoryLinks()));
    }

    // ---- 8. follow-up ----

    @Test
    void theFollowUpOfANewContactIsStoredWithIt() throws Exception {
        fixture = ModuleFixture.start();
        ContactDetailPanel panel = openWindow(fixture, "NewPersonalContactAction");
        text(panel.mainPanel, "nameField", "Jon");
        later(() -> window(panel).fire("FollowUpAction"));
        ContactFollowUpDialog followUp = dialog(ContactFollowUpDialog.class);
        onEdt(() -> {
            ((JComboBox) get(followUp, "statusCombo")).setSelectedIndex(1);
            ((JTextComponent) get(followUp, "noteArea")).setText("call back");
            ((DateChooser) get(followUp, "dateField")).setDate(day(2030, 1, 2));
            return null;
        });
        // After OK the window shows its follow-up panel, with the note in its label.
        press(followUp.getContentPane(), "OK");
        await(() -> panel.followUpPanel.isVisible());
        assertTrue(((javax.swing.JLabel) get(panel, "followUpLabel")).getText().contains("call back"));

        command(window(panel), "SaveCloseAction");
        awaitClosed(fixture, panel);
        ContactLoader s = stored(fixture, panel.contactInfo.code);
        assertEquals(1, s.status);
        assertEquals("call back", s.notes);
        // The follow-up date is stored in lastSyncDate together with the status and the note.
        assertEquals(day(2030, 1, 2), s.lastSyncDate);
    }

    @Test
    void theFollowUpOfAStoredContactIsWrittenAndShownInItsWindow() throws Exception {
        fixture = ModuleFixture.start();
        int code = addContact(fixture, "Kim", "Kent");
        ContactDetailPanel w = openSelected(fixture, code);
        assertFalse(w.followUpPanel.isVisible());
        later(() -> window(w).fire("FollowUpAction"));
        ContactFollowUpDialog followUp = dialog(ContactFollowUpDialog.class);
        onEdt(() -> {
            ((JComboBox) get(followUp, "statusCombo")).setSelectedIndex(2);
            ((JTextComponent) get(followUp, "noteArea")).setText("send offer");
            return null;
        });
        press(followUp.getContentPane(), "OK");
        await(() -> w.followUpPanel.isVisible());
        // For a stored contact the follow-up is written at OK, without saving the window, so the
        // record is read while the window is still open.
        ContactLoader s = stored(fixture, code);
        assertEquals(2, s.status);
        assertEquals("send offer", s.notes);
        // The status chosen in the dialog shows in the list as the contact's priority.
        await(() -> listedNow(fixture, code) != null && listedNow(fixture, code).getPriority() == 2);
    }

    // ---- 9. custom fields ----

    @Test
    void theCustomFieldsTabIsBehindTheEditionCheck() throws Exception {
        // The template names one field, Spouse, and is stored under the key read by both launches
        // below.
        String template = "<CustomFields><Field name=\"Spouse\"/></CustomFields>";
        fixture = ModuleFixture.start();
        fixture.application.getUserPreferenceData().getUserProperties(StoreType.REMOTESTORE)
                .setString(null, "CustomFieldsTemplate.0.1", template);
        ContactDetailPanel plain = openWindow(fixture, "NewPersonalContactAction");
        assertEquals(5, plain.tabbedPane.getTabCount());
        // Without the gold edition no custom fields panel is built, even with a template present.
        assertNull(plain.customFields);
        fixture.close();

        // A second fixture started with ModuleFixture.gold(); the AfterEach method closes this
        // one.
        fixture = ModuleFixture.prepare().launch(ModuleFixture.gold());
        fixture.application.getUserPreferenceData().getUserProperties(StoreType.REMOTESTORE)
                .setString(null, "CustomFieldsTemplate.0.1", template);
        ContactDetailPanel gold = openWindow(fixture, "NewPersonalContactAction");
        // The gold edition adds a sixth tab, for the custom fields.
        assertEquals(6, gold.tabbedPane.getTabCount());
        text(gold.mainPanel, "nameField", "Lea");
        onEdt(() -> {
            ((List<JTextField>) get(gold.customFields, "editors")).get(0).setText("Ed");
            return null;
        });
        command(window(gold), "SaveCloseAction");
        awaitClosed(fixture, gold);
        // The values are stored as XML that repeats each template field's name, with the entered
        // text inside.
        assertEquals("<CustomFieldValues><Field name=\"Spouse\">Ed</Field></CustomFieldValues>",
                stored(fixture, gold.contactInfo.code).contactRecord.customFieldValues);
    }
}
