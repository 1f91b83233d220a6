/*
 * Tests the contact module's search features: quick find, the advanced search panel, saved
 * searches, and the collect and search calls that other modules make. The tests drive the module
 * panel as a user would. Most tests call open, which prepares and launches a ModuleFixture, saves
 * three contacts straight through the pool, refreshes the list and waits until it shows them.
 * Helpers run Swing work through onEdt and poll with await, because results arrive asynchronously.
 * fixture, module and annCode are replaced by each test, and close shuts the fixture down after
 * it.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.data.EmailInfoData;
import com.uvc.ui.tree.ContactNode;
import model.ContactEntry;
import model.ContactGroupLink;
import model.SearchCriterion;
import model.store.ContactLinkQuery;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import shared.ContactBookConfig;
import shared.ContactSearchDialog;
import shared.SearchSaveDialog;
import shared.SearchView;
import shared.SearchViewType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import static app.contact.ModuleFixture.await;
import static app.contact.ModuleFixture.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Quick find, the server search behind it, the advanced search panel, saved searches and the
 * search calls other modules make, driven through the module panel as the host joins it. The
 * book of user 1 holds Ann (personal, Friends, notes "likes tea"), Bob (business, notes "owes
 * money", Bakery Ltd in Shelbyville) and Carla (business, Friends, in Capital City, custom field
 * Badge B-77).
 */
@Timeout(120)
class SearchTest {

    /**
     * These match the toString of the list entries; shown() returns names in sorted order, so
     * expected lists are written alphabetically.
     */
    private static final String ANN = "Ann Archer", BOB = "Bob Baker", CARLA = "Carla Cook";

    /**
     * Set by open, or directly by the shared-book test; it stays null if a test fails before
     * prepare, hence the check in close.
     */
    private ModuleFixture fixture;
    private ContactModulePanel module;
    /**
     * The code returned when Ann is saved; the group test uses it as the member of the Team Blue
     * link.
     */
    private int annCode;

    @AfterEach
    void close() throws Exception {
        if (fixture != null)
            fixture.close();
    }

    /**
     * The offline property is set before launch, and the contacts are saved after launch because
     * save needs module.globalPool. The list only shows them after reload.
     */
    private void open(boolean offline) throws Exception {
        fixture = ModuleFixture.prepare();
        if (offline)
            System.setProperty("contacts.offline", "true");
        fixture.launch(null);
        module = fixture.module;
        // Ann's notes, Bob's company and Carla's city are the words the quick-find and criteria
        // tests search for.
        annCode = add("Ann", "Archer", 1, "Friends", "likes tea", "Acme Corp", "Springfield");
        add("Bob", "Baker", 2, "", "owes money", "Bakery Ltd", "Shelbyville");
        // Carla is built with contact rather than add so her custom field XML can be set before
        // the save. She is in two categories, which shown() has to de-duplicate.
        ContactLoader carla = contact("Carla", "Cook", 2, "Friends,Work", "met at fair", "", "Capital City");
        carla.contactRecord.customFieldValues = "<CustomFieldValues><Field name=\"Badge\">B-77</Field></CustomFieldValues>";
        save(carla);
        reload();
        awaitShown(ANN, BOB, CARLA);
    }

    private int add(String first, String last, int type, String categories, String notes, String company, String city) {
        return save(contact(first, last, type, categories, notes, company, city));
    }

    private int addGroup(String first, String last) {
        ContactLoader c = contact(first, last, 1, "", "", "", "");
        c.contactRecord.bitFlags = 2;
        return save(c);
    }

    private ContactLoader contact(String first, String last, int type, String categories, String notes, String company, String city) {
        ContactLoader c = new ContactLoader(fixture.application);
        c.contactRecord.userCode = 1;
        c.contactRecord.createdUserCode = 1;
        c.contactRecord.recordType = type;
        c.contactRecord.firstName = first;
        c.contactRecord.lastName = last;
        c.contactRecord.categoryLinks = categories;
        c.contactRecord.notes = notes;
        c.contactRecord.company = company;
        c.businessAddress.city = city;
        c.homeAddress.email = first.toLowerCase() + "@example.org";
        return c;
    }

    /**
     * Fails the test if the save is refused, then returns contactRecord.code as read after saving.
     */
    private int save(ContactLoader c) {
        assertTrue(ContactDataQuery.saveContact(module.globalPool, c, true));
        return c.contactRecord.code;
    }

    /**
     * The lambda returns null only because onEdt takes a value-returning call.
     */
    private void reload() throws Exception {
        onEdt(() -> {
            module.refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);
            return null;
        });
    }

    /** The contacts in the list, each once, whatever the grouping. */
    private List<String> shown() {
        // A TreeSet drops duplicates when grouping puts a contact under several nodes (Carla in
        // Friends and Work). It also sorts, so the order of the tree never matters.
        TreeSet<String> names = new TreeSet<>();
        collect(module.contactListPanel.treeModel.getRootNode(), names);
        return new ArrayList<>(names);
    }

    private static void collect(ContactNode node, Set<String> names) {
        // Children that are ContactListEntry are leaves. Every other child is cast to ContactNode
        // and walked recursively.
        for (Object child : node.getChildren()) {
            if (child instanceof ContactListEntry)
                names.add(child.toString());
            else
                collect((ContactNode) child, names);
        }
    }

    private void awaitShown(String... names) throws Exception {
        List<String> expected = Arrays.asList(names);
        try {
            // Polls until loading is over and the list equals the expected names.
            await(() -> !fixture.loading() && shown().equals(expected));
        } catch (AssertionError e) {
            // If polling gives up with an AssertionError, the comparison is repeated with
            // assertEquals so the failure reports the list actually shown.
            assertEquals(expected, onEdt(this::shown));
        }
    }

    /**
     * Sends the command through the panel's own actionPerformed on the EDT, then waits on
     * fixture.idle before returning.
     */
    private void command(String command) throws Exception {
        onEdt(() -> {
            module.actionPerformed(new ActionEvent(module, 0, command));
            return null;
        });
        fixture.idle();
    }

    /** Types into the quick search field and presses Enter there. */
    private void quickFind(String text) throws Exception {
        // postActionEvent fires the field's action listeners as Enter would. Nothing here waits
        // for the result, so callers follow with awaitShown.
        onEdt(() -> {
            module.searchField.setText(text);
            module.searchField.postActionEvent();
            return null;
        });
    }

    /**
     * Depth-first search in component order. A component is tested before its children, the first
     * match wins, and null means none was found.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private JComboBox savedSearches() {
        // The saved-search combo is recognised only by its action command.
        return find(module, JComboBox.class, c -> "SavedSearchAction".equals(c.getActionCommand()));
    }

    /**
     * Sorted so the assertions don't depend on the order the module adds items.
     */
    private static List<String> names(Object[] items) {
        List<String> names = new ArrayList<>();
        for (Object item : items)
            names.add(item.toString());
        names.sort(null);
        return names;
    }

    /**
     * A one-element array holds the result because the lambda can only capture effectively final
     * locals. If several windows match, the last one in getWindows order is kept.
     */
    private static JDialog openDialog(Class<?> type) throws Exception {
        JDialog[] dialog = new JDialog[1];
        await(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isVisible())
                    dialog[0] = (JDialog) w;
            return dialog[0] != null;
        });
        return dialog[0];
    }

    @Test
    void quickFindFiltersTheListAndAnEmptySearchShowsItAll() throws Exception {
        open(false);
        // Lower-case "carl" matching "Carla Cook" alone shows the filter ignores case and matches
        // part of a name.
        quickFind("carl");
        awaitShown(CARLA);
        quickFind("");
        awaitShown(ANN, BOB, CARLA);
    }

    @ParameterizedTest(name = "offline={0}")
    @ValueSource(booleans = {false, true})
    void quickFindFindsAWordOfTheNotesCompanyOrAddress(boolean offline) throws Exception {
        open(offline);
        // Upper-case "TEA" must find Ann's notes, "bakery" Bob's company and "capital" Carla's
        // city. This runs with the offline property both unset and set.
        quickFind("TEA");
        awaitShown(ANN);
        quickFind("bakery");
        awaitShown(BOB);
        quickFind("capital");
        awaitShown(CARLA);
    }

    @Test
    void advancedSearchFiltersByTheCriteriaTypedInTheToggledPanel() throws Exception {
        open(false);
        // Toggling opens the advanced panel: the toggle button becomes selected and the quick
        // search field is hidden.
        command("FindToggleButtonAction");
        JTextField value = onEdt(() -> {
            assertTrue(module.advancedSearchButton.isSelected());
            assertFalse(module.searchField.isVisible());
            JTextField field = (JTextField) module.searchDialogPanel.getComponent();
            field.setText("ann");
            // A raw KEY_PRESSED for Enter is dispatched directly rather than postActionEvent,
            // which exercises the panel's key handling.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            return field;
        });
        awaitShown(ANN);
        // After the search runs, the criterion field is cleared.
        assertEquals("", onEdt(value::getText));

        // Toggling the panel off drops its filter and brings back the full list.
        command("FindToggleButtonAction");
        awaitShown(ANN, BOB, CARLA);
    }

    /**
     * Criteria "field:operator:value" (1 notes and 16 address are looked up on the server, 18 is a
     * custom field; operator 0 contains, 1 does not contain); all = a contact must meet every one.
     */
    @ParameterizedTest(name = "{0} {1}")
    @CsvSource({
            "any, 0:0:ann;1:0:money,  Ann Archer;Bob Baker",
            "all, 1:0:tea;16:0:shelbyville, ''",
            "all, 18:0:b-7, Carla Cook",
            "all, 1:1:tea;1:1:money, Carla Cook",
            "any, 1:1:tea;1:1:money, Ann Archer;Bob Baker;Carla Cook",
            "any, 1:1:tea;1:0:tea, Ann Archer;Bob Baker;Carla Cook",
    })
    void advancedSearchCombinesServerAndNegativeCriteria(String mode, String criteria, String expected) throws Exception {
        open(false);
        List<SearchCriterion> list = new ArrayList<>();
        // Each criterion is split on colons, so "1:1:money" becomes SearchCriterion(1, 1,
        // "money").
        for (String c : criteria.split(";")) {
            String[] p = c.split(":");
            list.add(new SearchCriterion(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p[2]));
        }
        command("FindToggleButtonAction");
        onEdt(() -> {
            // The final boolean is true only for mode "all". For example, all of
            // "1:1:tea;1:1:money" rules out Ann (tea) and Bob (money) and leaves Carla, while any
            // of the same keeps all three.
            module.searchDialogPanel.setSearchView(new SearchView(0, "test", SearchViewType.CONTACT, list, 0, 1, mode.equals("all")));
            return null;
        });
        command("FindAction");
        // An empty CSV cell gives "", and "".split(";") would yield one empty name, so it is
        // mapped to an empty array instead.
        awaitShown(expected.isEmpty() ? new String[0] : expected.split(";"));
    }

    @Test
    void savedSearchIsListedAppliedAndStillThereAfterARestart() throws Exception {
        open(false);
        command("FindToggleButtonAction");
        onEdt(() -> {
            ((JTextField) module.searchDialogPanel.getComponent()).setText("bob");
            return null;
        });
        command("SaveAction");
        JDialog dialog = openDialog(SearchSaveDialog.class);
        onEdt(() -> {
            find(dialog.getContentPane(), JTextField.class, f -> true).setText("Bobs");
            find(dialog.getContentPane(), JButton.class, b -> b.getText().equals("OK")).doClick();
            return null;
        });
        // The saved search must appear as item 1 of four; per the later comment, index 0 is
        // Default and the last entry customises.
        await(() -> savedSearches().getItemCount() == 4 && savedSearches().getItemAt(1).toString().equals("Bobs"));

        // Closing and relaunching the same fixture checks that the saved search outlived the
        // restart.
        fixture.close();
        fixture.launch(null);
        module = fixture.module;
        awaitShown(ANN, BOB, CARLA);
        command("FindToggleButtonAction");
        // The combo is only checked after the panel is toggled open again.
        await(() -> savedSearches().getItemCount() == 4);
        onEdt(() -> {
            savedSearches().setSelectedIndex(1);
            return null;
        });
        awaitShown(BOB);
        assertEquals("Bobs", onEdt(() -> savedSearches().getSelectedItem().toString()));

        // the last entry customises the saved searches; Default (0) is the empty search again
        onEdt(() -> {
            savedSearches().setSelectedIndex(3);
            return null;
        });
        // Choosing the last entry opens the customise dialog. It is disposed before Default is
        // picked so it doesn't stay open.
        JDialog customise = openDialog(ContactSearchDialog.class);
        onEdt(() -> {
            customise.dispose();
            savedSearches().setSelectedIndex(0);
            return null;
        });
        awaitShown(ANN, BOB, CARLA);
    }

    @Test
    void otherModulesSearchAndCollectTheContactsOfTheBook() throws Exception {
        open(false);
        // A group contact (bitFlags 2) that the link call then gives Ann as its member, so it
        // shows in the list as Team Blue.
        int team = addGroup("Team", "Blue");
        assertTrue(ContactLinkQuery.execute(module.globalPool, 0, 0, new ContactGroupLink(2, 0, annCode, team), 1));
        reload();
        awaitShown(ANN, BOB, CARLA, "Team Blue");
        onEdt(() -> {
            ArrayList all = new ArrayList(), business = new ArrayList(), groups = new ArrayList();
            // The assertions below show a type of -1 collects all four contacts, 2 collects the
            // business ones (record type 2), and -2 with true collects only the group.
            module.collectContacts(all, 1, -1, false);
            module.collectContacts(business, 1, 2, false);
            module.collectContacts(groups, 1, -2, true);
            assertEquals(List.of(ANN, BOB, CARLA, "Team Blue"), names(all.toArray()));
            assertEquals(List.of(BOB, CARLA), names(business.toArray()));
            assertEquals(List.of("Team Blue"), names(groups.toArray()));

            ContactInfoData[] data = (ContactInfoData[]) all.toArray(new ContactInfoData[0]);
            // searchContacts looks only at the given array. "money" reaches Bob through his notes,
            // and "CARL" finds Carla regardless of case.
            assertEquals(List.of(BOB), names(module.searchContacts(1, "money", data)));
            assertEquals(List.of(CARLA), names(module.searchContacts(1, "CARL", data)));
            ArrayList members = new ArrayList();
            // Both the false and the true calls add Ann, the team's only member, which is why she
            // is expected twice.
            module.collectContacts(members, 1, team, data, false);
            module.collectContacts(members, 1, team, data, true);
            assertEquals(List.of(ANN, ANN), names(members.toArray()));

            ArrayList mails = new ArrayList();
            // This list isn't sorted, so the assertion also fixes Bob's address before Carla's.
            module.collectContactNodes(mails, 1, 2, 0);
            List<String> addresses = new ArrayList<>();
            for (Object mail : mails)
                addresses.add(((EmailInfoData) mail).getEmail());
            assertEquals(List.of("bob@example.org", "carla@example.org"), addresses);
            for (Object contact : all)
                if (contact.toString().equals(ANN))
                    assertEquals("ann@example.org", ((ContactEntry) module.getContactInfoNode(contact,
                            ContactInfoNodeData.ContactInfoNodeType.EMAIL)).getName());
            return null;
        });
    }

    /** A book another user shares with the signed-in one (shared books are a gold feature). */
    @Test
    void otherModulesSearchAndCollectAnotherUsersSharedBook() throws Exception {
        // launch is given ModuleFixture.gold() and open isn't called, so no contacts exist for
        // user 1; Dan belongs to user 2 only.
        fixture = ModuleFixture.prepare().launch(ModuleFixture.gold());
        module = fixture.module;
        ContactLoader dan = contact("Dan", "Doe", 2, "", "plays chess", "", "");
        dan.contactRecord.userCode = 2;
        save(dan);
        onEdt(() -> {
            ArrayList list = new ArrayList(), mails = new ArrayList();
            module.collectContacts(list, 2, -1, false);
            assertEquals(List.of("Dan Doe"), names(list.toArray()));
            ContactInfoData[] data = (ContactInfoData[]) list.toArray(new ContactInfoData[0]);
            assertEquals(List.of("Dan Doe"), names(module.searchContacts(2, "chess", data)));
            module.collectContactNodes(mails, 2, -1, 0);
            // Dan's address again comes from his lower-cased first name, set up by contact.
            assertEquals("dan@example.org", ((EmailInfoData) mails.get(0)).getEmail());
            return null;
        });
    }
}
