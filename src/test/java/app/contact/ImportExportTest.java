/*
 * Drives the contact module through a started ModuleFixture, checking how contacts leave and
 * re-enter the book as vCard, CSV and XML files. Each test starts its own fixture, seeds contacts
 * with add, waits for the list with showBook and then fires module actions or opens the import and
 * export dialogs. Dialogs and file choosers are answered from the test thread by answer, choose
 * and find, which search the shown windows. Files are written under the fixture's folder and read
 * back with read, which deletes them. After each test, close shuts the fixture and disposes
 * leftover windows so later searches cannot match them.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.core.DetailWindow;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ContactInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.UserPreferenceDataInterface;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Import and export as the program joins them: one contact's vCard (save, forward, drag out),
 * the export wizard (CSV, XML, vCard), a .vcf opened as a new contact window,
 * files imported in the background, and the round trip through CSV and vCard into an empty book.
 */
@Timeout(90)
class ImportExportTest {
    /**
     * Set by each test; stays null if a test fails before starting, and the round-trip test nulls
     * it after closing its own fixtures so close does not close one twice.
     */
    private ModuleFixture fx;

    @AfterEach
    void close() throws Exception {
        if (fx != null)
            fx.close();
        // Every leftover DetailWindow and JDialog is disposed, because find and window scan all
        // windows and would otherwise match something an earlier test left open.
        ModuleFixture.onEdt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof DetailWindow || w instanceof JDialog)
                    w.dispose();
            return null;
        });
    }

    /**
     * The logged-in user's code; it owns every contact saved here and filters every book query.
     */
    private int user() {
        return fx.module.moduleContext.getGlobalPool().getUserIDCode();
    }

    /** A contact of the current user with every field a user can fill in; slots as the loader names them. */
    private ContactLoader add(String first, String last) {
        // Every field is filled in, so the CSV, XML and vCard assertions and the round-trip
        // comparison can see which fields survive.
        ContactLoader c = new ContactLoader(fx.module.moduleContext);
        ContactTableRow r = c.contactRecord;
        r.userCode = user();
        // Record type 1 is Personal, as the background import test's comment states.
        r.recordType = 1;
        // Title 2 comes out as "Ms" in the vCard N and FN lines and in the CSV Title column.
        r.title = 2;
        r.firstName = first;
        r.middleName = "Q";
        r.lastName = last;
        r.nickName = "Nicky";
        r.displayName = first + " at work";
        r.company = "Acme, Inc.";
        r.occupation = "Engineer";
        // GregorianCalendar months count from zero, so 2 is March: 14 March 1980.
        r.birthday = new GregorianCalendar(1980, 2, 14).getTime();
        r.notes = "Likes tea; and cake";
        Address[] slots = {c.homeAddress, c.businessAddress, c.otherAddress};
        for (int i = 0; i < 3; i++) {
            slots[i].street = i + " Main St";
            slots[i].city = "City" + i;
            slots[i].state = "S" + i;
            slots[i].postalCode = "9000" + i;
            slots[i].country = "C" + i;
            slots[i].phone = "555-000" + i;
            slots[i].fax = "555-200" + i;
            slots[i].email = first.toLowerCase() + i + "@example.org";
        }
        c.homeAddress.web = "http://example.org/personal";
        c.otherAddress.web = "http://example.org/business";
        // The round trip expects 555-1001 to be lost and the other slot's extensions 12 and 34 to
        // come back appended to its phones.
        c.businessAddress.phone2 = "555-1001";
        c.otherAddress.phone2 = "555-1002";
        c.otherAddress.phoneExt = "12";
        c.otherAddress.phoneExt2 = "34";
        // The save must succeed, or every later assertion would be checking an empty book.
        assertTrue(ContactDataQuery.saveContact(fx.module.moduleContext.getGlobalPool(), c, true));
        return c;
    }

    /**
     * Forces the account-maintenance refresh and then waits until loading ends with exactly the
     * expected row count.
     */
    private void showBook(int rows) throws Exception {
        ModuleFixture.onEdt(() -> {
            fx.module.refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);
            return null;
        });
        // until the reload is over: it ends by restoring the selection it began with
        ModuleFixture.await(() -> !fx.loading() && fx.module.contactListPanel.contactTable.getRowCount() == rows);
    }

    /**
     * The row is selected and the selection is read in one event-thread step, so a reload cannot
     * change it in between.
     */
    private ContactInfoDetails selectFirst() throws Exception {
        return ModuleFixture.onEdt(() -> {
            fx.module.contactListPanel.contactTable.getTree().setSelectionRow(0);
            return fx.module.getSelectedContact();
        });
    }

    /**
     * Posted rather than run and waited for, so an action that opens a window or modal dialog does
     * not block the test thread that must then find and answer it.
     */
    private void action(String command) {
        SwingUtilities.invokeLater(() -> fx.module.actionPerformed(new ActionEvent(fx.module, 0, command)));
    }

    /** The current user's contacts as stored, each loaded in full, by first name. */
    private List<ContactLoader> book() {
        List<ContactLoader> list = new ArrayList<>();
        // Each row's column 0 is the contact's key; loadContact then fills the record and its
        // three slots, with the user code set first.
        ResultSetInterface rs = new ContactDataQuery(0, 0, user(), 1, fx.module.moduleContext).execute();
        while (rs.moveNext()) {
            ContactLoader loader = new ContactLoader(fx.module.moduleContext);
            loader.contactRecord.userCode = user();
            loader.loadContact(rs.getLong(0), user());
            list.add(loader);
        }
        rs.close();
        // Sorted by first name so tests can index contacts by position: "Bob" comes before
        // "Jürgen", since B sorts before J.
        list.sort((a, b) -> a.contactRecord.firstName.compareTo(b.contactRecord.firstName));
        return list;
    }

    /** What a user sees of a contact: the fields of the record and of its three slots. */
    private static String fields(ContactLoader c) {
        ContactTableRow r = c.contactRecord;
        StringBuilder b = new StringBuilder(String.join("|", "" + r.title, r.firstName, r.middleName, r.lastName,
                r.nickName, r.displayName, r.company, r.occupation, "" + r.birthday, r.notes));
        for (Address a : new Address[]{c.homeAddress, c.businessAddress, c.otherAddress})
            b.append('\n').append(String.join("|", a.street, a.city, a.state, a.postalCode, a.country, a.phone,
                    a.phone2, a.phoneExt, a.phoneExt2, a.fax, a.email, a.web));
        return b.toString();
    }

    /** Waits for a shown dialog with the button, returns its option pane's message (if any) and presses it. */
    static String answer(String button) throws Exception {
        final AbstractButton[] found = new AbstractButton[1];
        // Polled until some shown dialog holds a showing button with this text; the holder array
        // carries the match out of the lambda.
        ModuleFixture.await(() -> (found[0] = find(null, AbstractButton.class, button)) != null);
        return ModuleFixture.onEdt(() -> {
            // The enclosing option pane is looked up before the click, while the button is still
            // inside it. A button outside any JOptionPane yields null as the message.
            JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, found[0]);
            found[0].doClick();
            return pane == null ? null : String.valueOf(pane.getMessage());
        });
    }

    /** Picks the file in the shown file chooser. */
    static void choose(File file) throws Exception {
        final JFileChooser[] found = new JFileChooser[1];
        ModuleFixture.await(() -> (found[0] = find(null, JFileChooser.class, null)) != null);
        ModuleFixture.onEdt(() -> {
            // approveSelection acts as the approve button, so the chooser closes and its caller
            // goes on with this file.
            found[0].setSelectedFile(file);
            found[0].approveSelection();
            return null;
        });
    }

    /** A showing component of the type (with the text, for a button) in c, or in any shown dialog when c is null. */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        Component[] children = c == null ? Window.getWindows() : c.getComponents();
        for (Component child : children) {
            if (c == null && !(child instanceof JDialog && child.isShowing()))
                continue;
            if (type.isInstance(child) && child.isShowing()
                    && (text == null || text.equals(((AbstractButton) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    private static void click(Container c, String text) {
        // Clicks the first showing button with this text inside c.
        find(c, AbstractButton.class, text).doClick();
    }

    /** Imports the files as a drop on the list does; skip: the answer to "skip existing?". Returns the summary. */
    private String importFiles(String skip, File... files) throws Exception {
        // The dialog is built on the event thread. Showing it and starting the import are posted,
        // so the test thread stays free to answer the prompts that follow.
        FileImportDialog dialog = ModuleFixture.onEdt(() -> new FileImportDialog(null, false, fx.module.moduleContext, fx.module));
        SwingUtilities.invokeLater(() -> {
            dialog.setVisible(true);
            dialog.importFiles(files);
        });
        answer(skip);
        // A CSV import asks one more question, answered Yes. Only the first file's name decides
        // whether that question is expected, which matters for the mixed list in the empty-header
        // test.
        if (files[0].getName().endsWith(".csv"))
            answer("Yes");
        // The last prompt is the summary, whose message is returned for the tests to compare.
        String summary = answer("OK");
        ModuleFixture.onEdt(() -> {
            dialog.closeDialog();
            return null;
        });
        return summary;
    }

    /**
     * Runs the export wizard: format button, then the CSV options as they are, the file, Finish.
     * Nothing in the module opens ExportDialog, so the test opens it as a caller would.
     */
    private void exportWizard(String format, File file) throws Exception {
        ExportDialog dialog = ModuleFixture.onEdt(() -> new ExportDialog(null, false, fx.module.moduleContext.getGlobalPool(),
                fx.module.moduleContext));
        // After the format button, Next is pressed until a text field shows; that field is where
        // the file path goes, and the CSV options pass as they are.
        ModuleFixture.onEdt(() -> {
            dialog.setVisible(true);
            click(dialog, format);
            while (find(dialog, JTextField.class, null) == null)
                click(dialog, "Next");
            find(dialog, JTextField.class, null).setText(file.getPath());
            // Finish is posted rather than clicked inline, because it shows a modal message that
            // answer must press from the test thread.
            SwingUtilities.invokeLater(() -> click(dialog, "Finish"));
            return null;
        });
        assertEquals("Export completed...", answer("OK"));
        // The wizard counts as done only once it is disposed, not merely hidden.
        ModuleFixture.await(() -> !dialog.isDisplayable());
    }

    /** The panel of the shown contact window. */
    private static ContactDetailPanel window() throws Exception {
        final ContactDetailPanel[] found = new ContactDetailPanel[1];
        // Every showing DetailWindow is visited, so the last one in Window.getWindows order wins;
        // its panel is taken to be a ContactDetailPanel.
        ModuleFixture.await(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof DetailWindow)
                    found[0] = (ContactDetailPanel) ((DetailWindow) w).getDetailPanel();
            return found[0] != null;
        });
        return found[0];
    }

    private static String read(File file) throws Exception {
        String text = Files.readString(file.toPath());
        file.delete();
        return text;
    }

    @Test
    void forwardMailsTheContactAsAVCardAttachment() throws Exception {
        fx = ModuleFixture.start();
        // Points the attachment folder at the fixture's folder, so the forwarded card can be found
        // and read.
        fx.module.userPreferenceData.attachmentFolder = fx.folder.getPath();
        add("Ann", "Lee");
        showBook(1);
        // Selected and forwarded in one event-thread step, so a late list reload cannot drop the selection.
        String name = ModuleFixture.onEdt(() -> {
            fx.module.contactListPanel.contactTable.getTree().setSelectionRow(0);
            // The file name is the selected contact's string form plus ".vcf", matching what the
            // forwarded attachment is called.
            String selected = fx.module.getSelectedContact() + ".vcf";
            fx.module.actionPerformed(new ActionEvent(fx.module, 0, "ForwardAction"));
            return selected;
        });
        ModuleFixture.await(() -> fx.requests("sendMail").size() == 1);

        File file = new File(fx.folder, name);
        // Argument 3 of the recorded sendMail request is the attachment list, each entry written
        // as "name (path)".
        assertEquals(List.of(name + " (" + file.getPath() + ")"), fx.requests("sendMail").get(0).args.get(3));
        String card = read(file);
        // FN is built from title, first, middle and last name: "Ms" + "Ann" + "Q" + "Lee" gives
        // "Ms Ann Q Lee". The card has no byte order mark, unlike the wizard's export.
        assertTrue(card.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;Q;Ms;\r\nFN:Ms Ann Q Lee\r\n"), card);
        assertTrue(card.contains("TEL;TYPE=WORK,VOICE:555-0002 Ext 12\r\n"), card);
        assertTrue(card.contains("ADR;TYPE=HOME:;;1 Main St;City1;S1;90001;C1\r\n"), card);
        assertTrue(card.endsWith("END:VCARD\r\n"), card);
    }

    @Test
    void theContactWindowSavesTheVCardToTheChosenFile() throws Exception {
        fx = ModuleFixture.start();
        add("Ann", "Lee");
        showBook(1);
        selectFirst();
        action("EditContactAction");
        ContactDetailPanel window = window();
        // The window fills its fields after it shows, so the export waits until the first name has
        // arrived.
        ModuleFixture.await(() -> "Ann".equals(window.contactInfo.firstName));

        File file = new File(fx.folder, "saved.vcf");
        SwingUtilities.invokeLater(() -> window.actionPerformed(new ActionEvent(window, 0, "ExportVCardAction")));
        choose(file);

        assertTrue(read(file).contains("\r\nEMAIL;TYPE=INTERNET,WORK:ann2@example.org\r\n"));
    }

    @Test
    void contactsDragOutAsVCardFilesAndAsAVCardStream() throws Exception {
        fx = ModuleFixture.start();
        add("Ann", "Lee");
        add("Bob", "Ray");
        showBook(2);
        ContactInfoDetails[] both = ModuleFixture.onEdt(() -> {
            // Both rows are selected; the drag yields one file per contact in selection order and
            // a vCard stream starting with Ann.
            fx.module.contactListPanel.contactTable.getTree().setSelectionInterval(0, 1);
            return fx.module.getSelectedContacts();
        });
        FileDragTransferable drag = new FileDragTransferable(fx.module.moduleContext, both, null, fx.module, fx.module);

        List<?> files = (List<?>) drag.getTransferData(DataFlavor.javaFileListFlavor);
        assertEquals(2, files.size());
        assertTrue(read((File) files.get(0)).contains("\r\nN:Lee;Ann;Q;Ms;\r\n"));
        assertTrue(read((File) files.get(1)).contains("\r\nN:Ray;Bob;Q;Ms;\r\n"));
        try (InputStream in = (InputStream) drag.getTransferData(ContactModulePanel.vCardFlavor)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\r\nN:Lee;Ann;Q;Ms;\r\n"));
        }
    }

    @Test
    void theExportWizardWritesTheBookAsCsvXmlAndVCard() throws Exception {
        fx = ModuleFixture.start();
        add("Ann", "Lee");
        showBook(1);
        File csv = new File(fx.folder, "book.csv");
        File xml = new File(fx.folder, "book.xml");
        File vcf = new File(fx.folder, "book.vcf");

        exportWizard("Comma separated values (CSV)", csv);
        exportWizard("XML", xml);
        exportWizard("vCard", vcf);

        String[] lines = read(csv).split("\r\n");
        // The CSV starts with a byte order mark and quotes every field, so "Acme, Inc." keeps its
        // comma inside one field.
        assertTrue(lines[0].startsWith("\ufeff\"Title\",\"First Name\",\"Middle Name\",\"Last Name\","), lines[0]);
        assertTrue(lines[1].startsWith("\"Ms\",\"Ann\",\"Q\",\"Lee\",\"Nicky\",\"Ann at work\",\"Acme, Inc.\",\"Engineer\","), lines[1]);
        String x = read(xml);
        // The XML puts everything on one line after the declaration, and its first element is
        // Body, holding the notes.
        assertTrue(x.startsWith("\ufeff<?xml version=\"1.0\" encoding=\"UTF-8\"?> <UVCContacts><contact><Body>Likes tea; and cake</Body>"), x);
        assertTrue(x.contains("<BusinessTelephoneNumber>555-0002 Ext 12</BusinessTelephoneNumber>"), x);
        assertTrue(x.endsWith("</contact>\r\n</UVCContacts>"), x);
        assertTrue(read(vcf).startsWith("\ufeffBEGIN:VCARD\r\nVERSION:3.0\r\n"));
    }

    @Test
    void aVCardFileOpensAsANewUnsavedContactWindow() throws Exception {
        fx = ModuleFixture.start();
        File file = new File(fx.folder, "card.vcf");
        // The prefix "Dr." must map to title 4 and the CELL phone to contactNotes.phone.
        Files.writeString(file.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Bond;Jim;;Dr.;\r\nFN:Jim Bond\r\n"
                + "TEL;TYPE=CELL:555 0100\r\nEMAIL;TYPE=INTERNET,HOME:jim@example.org\r\nEND:VCARD\r\n");

        ModuleFixture.onEdt(() -> {
            fx.module.importVCard(file);
            return null;
        });

        ContactDetailPanel window = window();
        assertEquals("Jim Bond", window.contactInfo.firstName + " " + window.contactInfo.lastName);
        assertEquals(4, window.contactInfo.title);
        assertEquals("555 0100", window.contactNotes.phone);
        assertEquals("jim@example.org", window.contactDetails.email);
        // Code 0 with an empty stored book shows that opening a card only fills a window and saves
        // nothing.
        assertEquals(0, window.contactInfo.code);
        assertTrue(book().isEmpty());
    }

    @Test
    void droppedFilesAreImportedInTheBackgroundSkippingExistingContacts() throws Exception {
        fx = ModuleFixture.start();
        add("Ann", "Lee");
        File vcf = new File(fx.folder, "two.vcf");
        Files.writeString(vcf.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ray;Bob;;;\r\nEND:VCARD\r\n");

        // Answering Yes to skipping existing contacts makes the card for Ann Lee, already saved by
        // add, count as skipped, so only Bob is stored.
        String summary = importFiles("Yes", vcf);

        assertEquals("1 Entries Skipped (Contact exists)\n1 Entries Imported Successfully...", summary);
        // Imported contacts are filed as Personal (1), as a new contact is.
        assertEquals(List.of("Ann 1", "Bob 1"), book().stream().map(c -> c.contactRecord.firstName + " " + c.contactRecord.recordType).toList());
        // The list must then show both contacts.
        showBook(2);
    }

    @Test
    void aCsvFileWithAnEmptyHeaderLineSkipsOnlyItsOwnRows() throws Exception {
        fx = ModuleFixture.start();
        File bad = new File(fx.folder, "bad.csv"), good = new File(fx.folder, "good.csv"), empty = new File(fx.folder, "empty.csv");
        // An empty first line becomes the header of bad.csv, so its row is dropped. empty.csv has
        // no lines, so only Bob is imported and the summary counts one.
        Files.writeString(bad.toPath(), "\r\nAnn,Lee\r\n");
        Files.writeString(good.toPath(), "First Name,Last Name\r\nBob,Ray\r\n");
        Files.writeString(empty.toPath(), "");

        assertEquals("0 Entries Skipped (Contact exists)\n1 Entries Imported Successfully...", importFiles("No", bad, good, empty));
        assertEquals(List.of("Bob"), book().stream().map(c -> c.contactRecord.firstName).toList());
    }

    @Test
    void contactsComeBackTheSameThroughCsvAndThroughVCard() throws Exception {
        fx = ModuleFixture.start();
        String before = fields(add("Ann", "Lee"));
        showBook(1);
        File csv = new File(fx.folder, "book.csv");
        File vcf = new File(fx.folder, "book.vcf");
        exportWizard("Comma separated values (CSV)", csv);
        exportWizard("vCard", vcf);
        // Each format is imported into a fresh fixture, whose book starts empty, so the import
        // skips nothing and the book ends with a single contact.
        fx.close();

        for (File file : new File[]{csv, vcf}) {
            fx = ModuleFixture.start();
            assertEquals("0 Entries Skipped (Contact exists)\n1 Entries Imported Successfully...", importFiles("No", file));
            List<ContactLoader> book = book();
            assertEquals(1, book.size());
            // The exports carry neither the second home phone nor the extensions on their own
            // fields (they go out after the business numbers); the CSV export has no notes, the
            // vCard neither nickname nor display name (the import takes FN as display name).
            String expected = (file == csv ? before.replace("Likes tea; and cake", "") : before.replace("Nicky|Ann at work", "|Ms Ann Q Lee"))
                    .replace("555-1001", "").replace("555-0002|555-1002|12|34", "555-0002 Ext 12|555-1002 Ext 34||");
            assertEquals(expected, fields(book.get(0)), file.getName());
            fx.close();
        }
        // Both fixtures opened in the loop are already closed, so close must not close the last
        // one again.
        fx = null;
    }

    @Test
    void csvRowsAreReadEachOnItsOwnWithTheWebPagesInTheirSlots() throws Exception {
        fx = ModuleFixture.start();
        File csv = new File(fx.folder, "rows.csv");
        // The birthday is written in the default locale's short date form, so the import parses it
        // back to 14 March 1980.
        String birthday = DateFormat.getDateInstance(DateFormat.SHORT).format(new GregorianCalendar(1980, 2, 14).getTime());
        Files.write(csv.toPath(), ("\ufeffFirst Name,Last Name,Title,Birthday,Web Page 1,Web Page 2\r\n"
                + "Ann,Lee,Dr.," + birthday + ",http://a.example,http://b.example\r\nBob,Ray,,,,\r\n").getBytes(StandardCharsets.UTF_8));

        importFiles("No", csv);

        List<ContactLoader> book = book();
        ContactLoader ann = book.get(0), bob = book.get(1);
        // the byte order mark is not part of the first column's name
        assertEquals("Ann", ann.contactRecord.firstName);
        // "Dr." gives title 4, and Bob's blank Title and Birthday give -1 and null.
        assertEquals(4, ann.contactRecord.title);
        assertEquals(new GregorianCalendar(1980, 2, 14).getTime(), ann.contactRecord.birthday);
        // Web Page 1 fills homeAddress.web and Web Page 2 fills otherAddress.web, the slots add
        // uses for these pages.
        assertEquals("http://a.example", ann.homeAddress.web);
        assertEquals("http://b.example", ann.otherAddress.web);
        assertEquals(-1, bob.contactRecord.title);
        assertNull(bob.contactRecord.birthday);
    }

    /** The export writes the web pages under the column names the import above reads them from. */
    @Test
    void csvExportWritesTheWebPagesUnderTheColumnsTheImportReads() throws Exception {
        fx = ModuleFixture.start();
        add("Ann", "Lee");
        showBook(1);
        File csv = new File(fx.folder, "web.csv");
        ContactInfoData[] records = fx.module.moduleContext.getAddressBookModule().getContacts(user(), -1, false);

        // The export runs on its own thread because it shows a message on completion; answer
        // presses its OK from the test thread.
        new Thread(() -> new ContactTransfer().exportCsvXml(null, fx.module.moduleContext.getGlobalPool(), 0, 1, csv, records,
                new Object[]{"Web Page 1", "Web Page 2"}, false, false, null, fx.module.moduleContext)).start();
        answer("OK");

        // Only the two requested columns are written, with no header line: the personal page
        // first, then the business page.
        assertEquals("\"http://example.org/personal\",\"http://example.org/business\"\r\n", read(csv));
    }

    @Test
    void csvExportWithoutAHeaderRowStillHasTheCustomFields() throws Exception {
        fx = ModuleFixture.start();
        // The custom-field template is stored in the user's remote properties under a key ending
        // in the user code; it declares one field, Badge.
        fx.module.userPreferenceData.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE)
                .setString(null, "CustomFieldsTemplate.0." + user(), "<Fields><Field name=\"Badge\"/></Fields>");
        ContactLoader c = new ContactLoader(fx.module.moduleContext);
        c.contactRecord.userCode = user();
        c.contactRecord.firstName = "Ann";
        c.contactRecord.customFieldValues = "<Fields><Field name=\"Badge\">42</Field></Fields>";
        assertTrue(ContactDataQuery.saveContact(fx.module.moduleContext.getGlobalPool(), c, true));
        showBook(1);
        File csv = new File(fx.folder, "plain.csv");
        ContactInfoData[] records = fx.module.moduleContext.getAddressBookModule().getContacts(user(), -1, false);

        new Thread(() -> new ContactTransfer().exportCsvXml(null, fx.module.moduleContext.getGlobalPool(), 0, 1, csv, records,
                new Object[]{"First Name"}, false, true, null, fx.module.moduleContext)).start();
        answer("OK");

        // Only First Name is requested and no header is written, yet the Badge value 42 still
        // follows as its own column.
        assertEquals("\"Ann\",\"42\"\r\n", read(csv));
    }

    @Test
    void vCardsAreReadIn21QuotedPrintableAndIn30FoldedLines() throws Exception {
        fx = ModuleFixture.start();
        File vcf = new File(fx.folder, "old.vcf");
        // The 2.1 card uses quoted-printable UTF-8 with a trailing "=" at the end of a line. The
        // 3.0 card folds a line (CRLF plus one space) and escapes a comma as "\,".
        Files.writeString(vcf.toPath(), "BEGIN:VCARD\r\nVERSION:2.1\r\nN;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:M=C3=BCller;J=C3=BCrgen\r\n"
                + "NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:line one=0D=0Aline=\r\n two\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ray;Bob;;;\r\nNOTE:a long \r\n note\\, folded\r\nEND:VCARD\r\n", StandardCharsets.UTF_8);

        importFiles("No", vcf);

        List<ContactLoader> book = book();
        // Sorted by first name, Bob comes before Jürgen. Unfolding joins "a long " and "note", and
        // the escaped comma is restored.
        assertEquals("Bob|a long note, folded", book.get(0).contactRecord.firstName + "|" + book.get(0).contactRecord.notes);
        assertEquals("Jürgen Müller|line one\r\nline two", book.get(1).contactRecord.firstName + " "
                + book.get(1).contactRecord.lastName + "|" + book.get(1).contactRecord.notes);
    }

    @Test
    void aPlainTextNoteKeepsItsLineBreaksInTheWindowAndInTheVCard() throws Exception {
        fx = ModuleFixture.start();
        File vcf = new File(fx.folder, "note.vcf");
        // The vCard "\n" escape must become a real line break in the note editor, and be written
        // back as "\n" on export.
        Files.writeString(vcf.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nNOTE:line one\\nline two\r\nEND:VCARD\r\n");
        importFiles("No", vcf);
        showBook(1);

        ModuleFixture.onEdt(() -> {
            fx.module.contactListPanel.contactTable.getTree().setSelectionRow(0);
            fx.module.actionPerformed(new ActionEvent(fx.module, 0, "EditContactAction"));
            return null;
        });
        ContactDetailPanel window = window();
        ModuleFixture.await(() -> {
            try {
                // Looking up the editor can throw while the window is still being built; that
                // counts as not ready, and polling goes on.
                return "line one\nline two".equals(((JTextComponent) ContactWindowTest.get(window.mainPanel, "noteEditor")).getText());
            } catch (Exception e) {
                return false;
            }
        });

        File out = new File(fx.folder, "out.vcf");
        exportWizard("vCard", out);
        assertTrue(read(out).contains("\r\nNOTE:line one\\nline two\r\n"));
    }
}
