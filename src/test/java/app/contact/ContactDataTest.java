/*
 * Drives the contact data layer through JUnit, mostly as parameterized tests that run once online
 * and once offline. Each test first calls open, which points the pool at a fresh temporary
 * database and preferences file and builds the shared ClientContext; shutdown closes the local
 * database after the test. Contacts are built by newContact, stored by add through saveContact,
 * then read back with load, with book through ContactDataCache, or with the raw queries in links
 * and codes. assertSameContact compares public fields by reflection, so a field that is dropped or
 * changed anywhere on the round trip fails with its class and field name.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.ClientContext;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPool;
import model.ContactEntry;
import model.ContactGroupLink;
import model.store.ContactLinkQuery;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import shared.ContactBookConfig;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The data layer as the module joins it: ContactDataQuery writes, ContactLoader reads one contact
 * in full, ContactDataCache reads a book. Online every call runs a server procedure; offline the
 * module's own SQL runs on the local cache. User 1 is the current user, user 2 shares a full
 * book with user 1.
 */
class ContactDataTest {

    /**
     * JUnit supplies a new empty directory for each test, so the database and preferences never
     * carry rows from an earlier test.
     */
    @TempDir
    Path dir;

    private GlobalPool pool;
    private ClientContext app;
    private ContactBookConfig config;

    /**
     * Must run before anything else in a test: pool, config and app stay null until it does, and
     * every helper uses them.
     */
    private void open(boolean offline) {
        Properties settings = new Properties();
        settings.setProperty("contacts.database", dir.resolve("db").toString());
        settings.setProperty("contacts.user", "1");
        settings.setProperty("contacts.offline", Boolean.toString(offline));
        pool = new GlobalPool(settings);
        config = new ContactBookConfig(dir.resolve("prefs").toFile());
        app = new ClientContext(pool, config);
    }

    @AfterEach
    void shutdown() {
        // pool is still null when open was never reached or threw, and shutdown must not fail on
        // top of that.
        if (pool != null)
            pool.getLocalDatabaseManager().shutdown();
    }

    /** A contact of user 1 with every field the loader reads set; address i has RecordType i. */
    private ContactLoader newContact(String first, String last, String tag) {
        // Each text field carries the tag, so two contacts built here differ in nickname, company,
        // display name and city, which the search test relies on.
        ContactLoader c = new ContactLoader(app);
        ContactTableRow r = c.contactRecord;
        r.userCode = 1;
        r.createdUserCode = 1;
        r.recordType = 1;
        r.title = 2;
        r.firstName = first;
        r.middleName = "Marie";
        r.lastName = last;
        r.nickName = "Nick" + tag;
        r.company = "Company " + tag;
        r.occupation = "Engineer";
        r.displayName = first + " " + last + " (" + tag + ")";
        r.bitFlags = 0x30;
        // A fixed instant, so the birthday compares equal with Date.equals after the round trip.
        r.birthday = new Date(99_000_000_000L);
        r.notes = "Likes tea, " + tag;
        r.categoryLinks = "Friends,Work";
        r.mailingAddressType = 2;
        r.customFieldValues = "<fields><f n=\"x\">1</f></fields>";
        // Index 0 is home, 1 business, 2 other; every value depends on i, so addresses swapped by
        // the store fail the comparison. For example the business address gets city "City1A" and
        // phone "555-0001".
        Address[] addresses = {c.homeAddress, c.businessAddress, c.otherAddress};
        for (int i = 0; i < 3; i++) {
            Address a = addresses[i];
            a.street = i + " Main St";
            a.city = "City" + i + tag;
            a.state = "S" + i;
            a.provinceText = "Province " + i;
            a.postalCode = "1000" + i;
            a.country = "C" + i;
            a.phoneCountryCode = "+" + (i + 1);
            a.phone = "555-000" + i;
            a.phone2 = "555-100" + i;
            a.fax = "555-200" + i;
            a.email = first.toLowerCase() + i + "@example.org";
            // The empty web and the extensions only on the other address check that empty and
            // non-empty values both survive.
            a.web = i == 1 ? "" : "http://example.org/" + i;
            a.phoneExt = i == 2 ? "12" : "";
            a.phoneExt2 = i == 2 ? "34" : "";
            a.phoneTemplate = i + 1;
            a.notes = "note " + i;
        }
        return c;
    }

    private int add(ContactLoader c) {
        // true asks saveContact to add a new contact; the store writes the new key back into
        // contactRecord.code, so a zero there means none was assigned.
        assertTrue(ContactDataQuery.saveContact(pool, c, true));
        assertNotEquals(0, c.contactRecord.code);
        return c.contactRecord.code;
    }

    /** Loads a contact the way the detail window does: the record knows its book first. */
    private ContactLoader load(int code, int userCode) {
        ContactLoader c = new ContactLoader(app);
        // The book is set before loadContact, as the detail window does;
        // loadingAContactGivesItAndItsPhotoTheirOwner covers the case where it is not.
        c.contactRecord.userCode = userCode;
        c.loadContact(code, userCode);
        return c;
    }

    /** Every public field but the keys the server assigns. */
    private static void assertSameFields(Object expected, Object actual, String... skip) throws Exception {
        List<String> skipped = List.of(skip);
        // getFields returns public fields only, inherited ones included, and compares them with
        // equals; the message names class and field so a failure points to the field.
        for (Field f : expected.getClass().getFields())
            if (!skipped.contains(f.getName()))
                assertEquals(f.get(expected), f.get(actual), expected.getClass().getSimpleName() + "." + f.getName());
    }

    private static void assertSameContact(ContactLoader expected, ContactLoader actual) throws Exception {
        // The record's keys are skipped here; its code is then checked on its own.
        assertSameFields(expected.contactRecord, actual.contactRecord, "code", "tableRef", "createdUserCode");
        assertEquals(expected.contactRecord.code, actual.contactRecord.code);
        // These are the keys and position fields the store sets per address row, so they are not
        // compared.
        String[] keys = {"code", "tableRef", "tableRefCode", "ownerUserCode", "recordType"};
        assertSameFields(expected.homeAddress, actual.homeAddress, keys);
        assertSameFields(expected.businessAddress, actual.businessAddress, keys);
        assertSameFields(expected.otherAddress, actual.otherAddress, keys);
    }

    private List<ContactInfoDetails> book(int userCode, List<ContactGroupLink> links) throws Exception {
        // The raw casts hand the typed lists to getContactData, which fills items with the book's
        // contacts and links with its group links.
        ContactModulePanel view = new ContactModulePanel(null, pool, app);
        List<ContactInfoDetails> items = new ArrayList<>();
        UserInfoData user = new UserInfoData(0, userCode, "u" + userCode, "User " + userCode, "u" + userCode, null,
                0, "", 128, 0);
        new ContactDataCache(app, config).getContactData(new UserInfoData[]{user}, view, (ArrayList) items,
                (ArrayList) links, false);
        return items;
    }

    /** {member, group} of the user's live links. */
    private List<List<Integer>> links(int userCode) {
        List<List<Integer>> links = new ArrayList<>();
        // Column 1 holds the member and column 2 the group; the result set is closed once read.
        ResultSetInterface rs = new ContactDataQuery(2, 0, userCode, 0, app).execute();
        while (rs.moveNext())
            links.add(List.of(rs.getLong(1), rs.getLong(2)));
        rs.close();
        return links;
    }

    private List<Integer> codes(int userCode) {
        List<Integer> codes = new ArrayList<>();
        // Column 0 holds the contact code; a deleted contact is absent, as deletesAndUndeletes
        // shows.
        ResultSetInterface rs = new ContactDataQuery(0, 0, userCode, 1, app).execute();
        while (rs.moveNext())
            codes.add(rs.getLong(0));
        rs.close();
        return codes;
    }

    @ParameterizedTest(name = "offline={0}")
    @ValueSource(booleans = {false, true})
    void addsAndLoadsAContactInFull(boolean offline) throws Exception {
        open(offline);
        ContactLoader saved = newContact("Ann", "O'Hara", "A");
        int code = add(saved);

        ContactLoader loaded = load(code, 1);
        assertSameContact(saved, loaded);
        // Both address rows got their own keys, so the addresses were stored as separate rows.
        assertNotEquals(0, loaded.homeAddress.code);
        assertNotEquals(loaded.homeAddress.code, loaded.otherAddress.code);
        // Both online and offline the loader reports this stamp, and the photo is tied to the
        // contact's code.
        assertEquals("John Smith", loaded.serverStamp);
        assertNotNull(loaded.createdDate);
        assertEquals(code, loaded.photo.contactId);
    }

    @ParameterizedTest(name = "offline={0}")
    @ValueSource(booleans = {false, true})
    void updatesAContact(boolean offline) throws Exception {
        open(offline);
        int code = add(newContact("Ann", "Lee", "A"));

        // what the edit window does: change the fields and mark them dirty
        ContactLoader edited = load(code, 1);
        edited.contactRecord.lastName = "Lee-Smith";
        // Only fields marked dirty are written; the full comparison below also checks that
        // untouched fields survive the update.
        edited.contactRecord.setFieldDirty("Surname", true);
        edited.contactRecord.notes = "Moved away";
        edited.contactRecord.setFieldDirty("Notes", true);
        edited.businessAddress.city = "Shelbyville";
        edited.businessAddress.setFieldDirty("City", true);
        edited.otherAddress.phoneExt = "99";
        edited.otherAddress.setFieldDirty("PhoneExt", true);
        // false asks for an update of the existing contact rather than a new one.
        assertTrue(ContactDataQuery.saveContact(pool, edited, false));

        assertSameContact(edited, load(code, 1));
    }

    @ParameterizedTest(name = "offline={0}")
    @ValueSource(booleans = {false, true})
    void loadsABookWithAddressesAndLinks(boolean offline) throws Exception {
        open(offline);
        int ann = add(newContact("Ann", "Lee", "A"));
        ContactLoader team = newContact("Team", "Blue", "T");
        // Flag value 2 makes the contact a group, as isGroupContact confirms below.
        team.contactRecord.bitFlags = 2;
        int group = add(team);
        // Makes Ann a member of the group; the link must come back active from the book load.
        assertTrue(ContactLinkQuery.execute(pool, 0, 0, new ContactGroupLink(2, 0, ann, group), 1));

        List<ContactGroupLink> links = new ArrayList<>();
        List<ContactInfoDetails> items = book(1, links);

        assertEquals(2, items.size());
        ContactInfoDetails first = items.get(0);
        // toString gives first and last name, not the stored display name "Ann Lee (A)"; the
        // department comes from occupation.
        assertEquals("Ann Lee", first.toString());
        assertEquals(ann, first.getCode());
        assertEquals(1, first.getUserCode());
        assertEquals("Friends,Work", first.getCategoryLinks());
        assertEquals("Company A", first.getCompany());
        assertEquals("Engineer", first.getDepartment());
        assertEquals(new Date(99_000_000_000L), first.getBirthday());
        // RecordType 0 gives the mobile entries, 1 the home ones, 2 the business ones
        assertEquals("555-0000", first.findNode(ContactInfoNodeType.MPHONE).getName());
        assertEquals("555-2001", first.findNode(ContactInfoNodeType.HFAX).getName());
        assertEquals("555-0002", first.findNode(ContactInfoNodeType.BPHONE).getName());
        // The business entry comes from the other address (i = 2): country code "+3", phone
        // "555-0002" and extension "12" give "+3 555-0002 x12".
        assertEquals("+3 555-0002 x12", first.findNode(ContactInfoNodeType.BPHONE).formatValue(false, false));
        assertEquals("ann1@example.org", first.findNode(ContactInfoNodeType.HEMAIL).getName());
        assertEquals("http://example.org/2", first.findNode(ContactInfoNodeType.BURL).getName());
        assertTrue(items.get(1).isGroupContact());
        assertFalse(first.isGroupContact());

        assertEquals(1, links.size());
        ContactGroupLink link = links.get(0);
        assertTrue(link.isActive());
        assertEquals(ann, link.contactCode);
        assertEquals(group, link.groupCode);
    }

    @ParameterizedTest(name = "offline={0}")
    @ValueSource(booleans = {false, true})
    void searchesByNameAndByAddressIgnoringCase(boolean offline) throws Exception {
        open(offline);
        int ann = add(newContact("Ann", "Lee", "Alpha"));
        int bob = add(newContact("Bob", "Ray", "Beta"));
        ContactModulePanel view = new ContactModulePanel(null, pool, app);

        // The patterns differ in case from the stored values: "nickALPHA" matches nickname
        // "NickAlpha", "city1beta" matches business city "City1Beta", and "MAIN st" matches the
        // street both contacts share.
        assertEquals(List.of(ann), view.searchUserContacts(-1, 1, true, "%nickALPHA%"));
        assertEquals(List.of(bob), view.searchUserContacts(-1, 1, true, "%COMPANY beta%"));
        assertEquals(List.of(bob), view.searchUserContacts(-1, 1, true, "%city1beta%"));
        List<Object> both = view.searchUserContacts(-1, 1, true, "%MAIN st%");
        assertTrue(both.contains(ann) && both.contains(bob), both.toString());
        assertEquals(List.of(), view.searchUserContacts(-1, 1, true, "%gamma%"));
    }

    @ParameterizedTest(name = "offline={0}")
    @ValueSource(booleans = {false, true})
    void updatesSingleFieldsInPlace(boolean offline) throws Exception {
        open(offline);
        int code = add(newContact("Ann", "Lee", "A"));
        ContactLoader c = load(code, 1);
        ContactInfoDetails[] contact = {new ContactInfoDetails(c.contactRecord, c.businessAddress, c.otherAddress,
                c.homeAddress, 0, 0, 0)};

        // Each number selects one column, as the checks below pair them: 36 company, 41 business
        // phone, 34 notes, 33 categories, 31 status.
        assertTrue(ContactDataQuery.updateInPlace(pool, contact, new String[]{"Initech"}, 36));
        assertTrue(ContactDataQuery.updateInPlace(pool, contact, new String[]{"555-7777"}, 41));
        assertTrue(ContactDataQuery.updateInPlace(pool, contact, new String[]{"Call back"}, 34));
        assertTrue(ContactDataQuery.updateInPlace(pool, contact, new String[]{"Golf"}, 33));
        assertTrue(ContactDataQuery.updateInPlace(pool, contact, new String[]{"2"}, 31));

        ContactLoader after = load(code, 1);
        assertEquals("Initech", after.contactRecord.company);
        assertEquals("555-7777", after.businessAddress.phone);
        // The home phone keeps its value, so 41 changes only the business address.
        assertEquals("555-0000", after.homeAddress.phone);
        assertEquals("Call back", after.contactRecord.notes);
        assertEquals("Golf", after.contactRecord.categoryLinks);
        assertEquals(2, after.status);
    }

    @ParameterizedTest(name = "offline={0}")
    @ValueSource(booleans = {false, true})
    void setsAndClearsBitFlags(boolean offline) throws Exception {
        open(offline);
        int code = add(newContact("Ann", "Lee", "A"));

        // The stored flags are kept where the mask has bits and the value is or-ed in: 0x30 & 0xff
        // | 1 gives 0x31, then 0x31 & 0xfe | 0 gives 0x30.
        assertTrue(ContactDataQuery.updateContactBitFlags(pool, code, 0xff, 1, 1));
        assertEquals(0x31, load(code, 1).contactRecord.bitFlags);
        assertTrue(ContactDataQuery.updateContactBitFlags(pool, code, 0xfe, 0, 1));
        assertEquals(0x30, load(code, 1).contactRecord.bitFlags);
    }

    @ParameterizedTest(name = "offline={0}")
    @ValueSource(booleans = {false, true})
    void deletesAndUndeletes(boolean offline) throws Exception {
        open(offline);
        int ann = add(newContact("Ann", "Lee", "A"));
        int group = add(newContact("Team", "Blue", "T"));
        assertTrue(ContactLinkQuery.execute(pool, 0, 0, new ContactGroupLink(2, 0, ann, group), 1));

        // Deleting hides the contact from codes and drops its group links with it.
        assertTrue(ContactDataQuery.deleteContact(pool, ann, 1));
        assertEquals(List.of(group), codes(1));
        assertEquals(List.of(), links(1));

        if (!offline) { // undelete always goes to the server
            // This call brings back both the contact and its link to the group.
            assertTrue(ContactDataQuery.markContactDeleted(pool, ann, 1));
            assertEquals(2, codes(1).size());
            assertEquals(List.of(List.of(ann, group)), links(1));
        }
    }

    @ParameterizedTest(name = "offline={0}")
    @ValueSource(booleans = {false, true})
    void retypesAndMovesToAnotherBook(boolean offline) throws Exception {
        open(offline);
        ContactLoader saved = newContact("Ann", "Lee", "A");
        int code = add(saved);

        // Within the same book this changes the record type to 2, and the flags read back as 0x31.
        assertTrue(ContactDataQuery.moveContact(pool, 1, code, 1, 1, 2, true));
        ContactLoader retyped = load(code, 1);
        assertEquals(2, retyped.contactRecord.recordType);
        assertEquals(0x31, retyped.contactRecord.bitFlags);

        // Offline the move to book 2 reports false and leaves the contact where it was.
        boolean moved = ContactDataQuery.moveContact(pool, 0, code, 1, 2, -1, false);
        assertEquals(!offline, moved); // another book only through the server
        if (moved) {
            assertEquals(List.of(), codes(1));
            assertEquals(List.of(code), codes(2));
            // The expected contact is adjusted to what the move changes; everything else must be
            // unchanged in book 2.
            saved.contactRecord.userCode = 2;
            saved.contactRecord.recordType = 2;
            saved.contactRecord.bitFlags = 0x31;
            assertSameContact(saved, load(code, 2));
        }
    }

    @Test
    void copiesToAnotherBook() throws Exception {
        open(false);
        ContactLoader saved = newContact("Ann", "Lee", "A");
        int code = add(saved);
        ContactLoader loaded = load(code, 1);
        ContactInfoDetails contact = new ContactInfoDetails(loaded.contactRecord, loaded.businessAddress,
                loaded.otherAddress, loaded.homeAddress, 0, 0, 0);

        // copyContact writes the copy's new code and book into the contact passed in, which is why
        // they are read back from it; the original stays in book 1.
        assertTrue(ContactDataQuery.copyContact(pool, contact, 2, 3));
        int copy = contact.getCode();
        assertNotEquals(code, copy);
        assertEquals(2, contact.getUserCode());
        assertEquals(List.of(code), codes(1));
        assertEquals(List.of(copy), codes(2));
        saved.contactRecord.code = copy;
        saved.contactRecord.userCode = 2;
        saved.contactRecord.recordType = 3;
        assertSameContact(saved, load(copy, 2));
    }

    @Test
    void anOfflineAddWhoseAddressInsertFailsReportsFailure() throws Exception {
        open(true);
        // the local cache already holds an address row under the code the next add's home address gets
        int taken = pool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Address") + 1;
        java.sql.Connection con = pool.getLocalDatabaseManager().getPooledConnection(null, "test");
        con.createStatement().executeUpdate("INSERT INTO Address (Code) VALUES (" + taken + ")");
        pool.getLocalDatabaseManager().releaseConnection(con, true);

        // The failure must be reported and no contact row may be left behind in book 1.
        assertFalse(ContactDataQuery.saveContact(pool, newContact("Ann", "Lee", "A"), true));
        assertEquals(List.of(), codes(1));
    }

    @Test
    void loadingAContactGivesItAndItsPhotoTheirOwner() throws Exception {
        open(false);
        int code = add(newContact("Ann", "Lee", "A"));
        // as the detail pane loads it: into a new loader, whose record knows no book yet
        ContactLoader loaded = new ContactLoader(app);
        loaded.loadContact(code, 1);
        // loadContact sets the book from its argument on the record and on the photo alike.
        assertEquals(1, loaded.contactRecord.userCode);
        assertEquals(1, loaded.photo.userCode);
    }
}
