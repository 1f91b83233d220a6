/*
 * Drives contact deletion and in-place editing through the running module, then checks both the
 * list and what ContactDataQuery reads back from the database. Each test builds its own
 * ModuleFixture and keeps it in fixture so close() can tear it down. It uses the static helpers of
 * ContactWindowTest (addContact, select, later, answer, row, stored) to act as the user. Actions
 * that open a question go through later(), and the test answers them with answer(). await() then
 * polls on the event thread until the list or the stored record shows the change. undo() goes
 * through the host's Edit menu, so the undo steps the module registered are run end to end.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPool;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static app.contact.ContactWindowTest.*;
import static app.contact.ModuleFixture.await;
import static app.contact.ModuleFixture.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Deleting and editing contacts from the list: delete asks and deletes on the server,
 * in-place edits write one field, and the host's Edit > Undo takes either back.
 */
@Timeout(90)
class ListEditTest {
    /**
     * Set by each test, because tests start the module differently: start() directly, or prepare()
     * and launch() after seeding data.
     */
    private ModuleFixture fixture;

    @AfterEach
    void close() throws Exception {
        // Null when a test failed before starting the module; there is then nothing to close.
        if (fixture != null) {
            fixture.close();
        }
    }

    /** The codes of user 1's contacts the server lists (deleted ones are left out). */
    private List<Integer> onServer() {
        List<Integer> codes = new ArrayList<>();
        // Runs synchronously on the test thread against the module's application. Column 0 holds
        // the contact code, read as a long and narrowed to int so it compares with the int codes
        // addContact returns.
        ResultSetInterface rs = new ContactDataQuery(0, 0, 1, 1, fixture.application).execute();
        while (rs.moveNext()) {
            codes.add((int) rs.getLong(0));
        }
        rs.close();
        return codes;
    }

    /** The host's Edit > Undo, as the user picks it. */
    private void undo() throws Exception {
        // Walks Swing menus and clicks an item, so it must run on the event thread.
        onEdt(() -> {
            JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(fixture.module);
            // Menus are found by their text rather than by position, so the host's menu order does
            // not matter; the first item of Edit is taken to be Undo.
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenu menu = frame.getJMenuBar().getMenu(i);
                if (menu != null && "Edit".equals(menu.getText())) {
                    menu.getItem(0).doClick();
                    return null;
                }
            }
            // fail() throws, so the return below only satisfies the Callable's signature.
            fail("the host has no Edit menu");
            return null;
        });
    }

    /**
     * Commits value into the cell of the contact's row at model column column, as a user's
     * in-place edit does: start editing, replace the text, stop editing so the table writes the
     * value through its model.
     */
    private void editCell(int code, int column, String value) throws Exception {
        ContactTreeTable table = fixture.module.contactListPanel.contactTable;
        onEdt(() -> {
            // The row index is looked up at the moment of the edit, since a reload of the list can
            // move rows.
            int row = table.getTree().getRowForPath(row(fixture, code));
            // editCellAt answers false for a cell that cannot be edited, which would otherwise let
            // the test go on without having edited anything. The model column is converted to its
            // view index in case columns were moved or hidden.
            assertTrue(table.editCellAt(row, table.convertColumnIndexToView(column)));
            ((JTextComponent) table.getEditorComponent()).setText(value);
            // stopCellEditing commits the typed text; cancelling would drop it.
            table.getCellEditor().stopCellEditing();
            return null;
        });
    }

    @Test
    void deleteAsksThenDeletesOnTheServerAndUndoBringsItBack() throws Exception {
        fixture = ModuleFixture.start();
        int ann = addContact(fixture, "Ann", "Archer");
        int bob = addContact(fixture, "Bob", "Baker");
        select(fixture, bob);
        // The delete action opens a modal question, so it is fired later and answered from the
        // test thread. answer() returns the question's text for this check.
        later(() -> module(fixture).fire("DeleteContactAction"));
        assertEquals("Are you sure you want to delete the selected contacts?", answer(JOptionPane.YES_OPTION));
        // Waiting for the row to vanish first gives the delete time to reach the database before
        // onServer reads it.
        await(() -> row(fixture, bob) == null);
        assertEquals(List.of(ann), onServer());

        // Undo must restore both the row and the server record. containsAll is used because the
        // order in which the query returns codes is not checked.
        undo();
        await(() -> row(fixture, bob) != null);
        assertTrue(onServer().containsAll(List.of(ann, bob)));
    }

    @Test
    void deletingAPrivateContactWithOthersReadsThePreferencesAgain() throws Exception {
        // prepare() without launch lets Ann be seeded through a pool of its own. That pool is shut
        // down before launch, so afterwards only the module's pool holds the database.
        fixture = ModuleFixture.prepare();
        GlobalPool pool = new GlobalPool();
        // 0x1000: a private contact
        int ann = ModuleFixture.save(pool, 1, 1, "Ann", "Archer", "", "", "", "0101", 0x1000);
        pool.getLocalDatabaseManager().shutdown();
        fixture.launch(null);
        int bob = addContact(fixture, "Bob", "Baker");
        // stored meanwhile, outside the module's preferences
        fixture.module.userPreferenceData.getUserProperties(StoreType.REMOTESTORE).setString("ContactBook", "FirstName", "Annie");
        select(fixture, ann, bob);
        later(() -> module(fixture).fire("DeleteContactAction"));
        answer(JOptionPane.YES_OPTION);
        await(() -> row(fixture, ann) == null && row(fixture, bob) == null);
        assertEquals("Annie", fixture.module.userPreferenceData.firstName);
    }

    @Test
    void theDeleteKeyAndTheWindowsDeleteAskFirst() throws Exception {
        fixture = ModuleFixture.start();
        int ann = addContact(fixture, "Ann", "Archer");
        select(fixture, ann);
        ContactTreeTable table = fixture.module.contactListPanel.contactTable;
        // The key handler opens a modal question, so the Delete key event is dispatched to the
        // table from later().
        later(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, (char) 127)));
        answer(JOptionPane.NO_OPTION);
        // Answering No leaves nothing to wait for, so a fixed pause gives a wrongly performed
        // delete time to show before the two checks.
        Thread.sleep(500);
        assertNotNull(onEdt(() -> row(fixture, ann)));
        assertEquals(List.of(ann), onServer());

        // Second path: the Delete action of an open contact window must also ask first, then on
        // Yes close the window and remove the contact from both the list and the server.
        ContactDetailPanel w = openSelected(fixture, ann);
        later(() -> window(w).fire("DeleteAction"));
        answer(JOptionPane.YES_OPTION);
        awaitClosed(fixture, w);
        await(() -> row(fixture, ann) == null);
        assertEquals(List.of(), onServer());
    }

    @Test
    void anInPlaceEditIsStoredAndUndone() throws Exception {
        fixture = ModuleFixture.start();
        int ann = addContact(fixture, "Ann", "Archer");
        // The test expects column 2 to write the business address phone on the server and to show
        // as the listed contact's HPHONE node.
        editCell(ann, 2, "555-0102");
        await(() -> "555-0102".equals(stored(fixture, ann).businessAddress.phone));
        await(() -> listedNow(fixture, ann).findNode(ContactInfoNodeType.HPHONE) != null
                && "555-0102".equals(listedNow(fixture, ann).findNode(ContactInfoNodeType.HPHONE).getName()));
        editCell(ann, 5, "ann@example.org");
        await(() -> "ann@example.org".equals(stored(fixture, ann).homeAddress.email));

        // One undo takes back only the later email edit: the email returns to an empty string
        // while the earlier phone edit stays.
        undo();
        await(() -> "".equals(stored(fixture, ann).homeAddress.email));
        assertEquals("555-0102", stored(fixture, ann).businessAddress.phone);
    }

    @Test
    void homeFaxAndPagerColumnsWriteTheirOwnFieldsAlsoInAnOpenWindow() throws Exception {
        fixture = ModuleFixture.start();
        int ann = addContact(fixture, "Ann", "Archer");
        ContactDetailPanel w = openSelected(fixture, ann);
        ContactBrowserPanel list = fixture.module.contactListPanel;
        // what the phone-number editor of the (hidden by default) Home Fax and Pager columns does
        for (int column : new int[]{11, 13}) {
            onEdt(() -> {
                // Column 11 gets one number and column 13 the other, so each field check below
                // shows which column wrote it.
                list.selectionModel.setText(column == 11 ? "555-0111" : "555-0113");
                list.treeModel.setValueAt(null, row(fixture, ann).getLastPathComponent(), column);
                return null;
            });
        }
        // The open detail window must pick up both values without being reopened; the stored
        // record is checked only after it has.
        await(() -> "555-0111".equals(w.contactDetails.fax) && "555-0113".equals(w.contactNotes.fax));
        ContactLoader s = stored(fixture, ann);
        assertEquals("555-0111", s.businessAddress.fax, "Home Fax");
        assertEquals("555-0113", s.homeAddress.fax, "Pager");
    }

    /** Add Note in the main window's notes pane, online, with local caching on, and offline. */
    @ParameterizedTest
    @ValueSource(strings = {"", "contacts.localCaching", "contacts.offline"})
    void addNoteInTheNotesPaneStoresTheNote(String setting) throws Exception {
        // The setting is applied between prepare(), which clears both properties, and launch(), so
        // the module starts in the chosen mode; the empty string runs with neither set.
        fixture = ModuleFixture.prepare();
        if (!setting.isEmpty()) {
            System.setProperty(setting, "true");
        }
        fixture.launch(null);
        int ann = addContact(fixture, "Ann", "Archer");
        select(fixture, ann);
        ContactPreviewPanel pane = fixture.module.contactListPanel.detailPanel;
        // Waits until the preview pane shows Ann, so the note cannot be added to whatever contact
        // the pane held before.
        await(() -> pane.contact != null && pane.contact.getCode() == ann);
        text(pane, "noteInput", "call after lunch");
        click(pane, "addNoteButton");
        // String.valueOf turns a null notes field into the text "null" instead of throwing, so
        // polling goes on until the note arrives.
        await(() -> String.valueOf(stored(fixture, ann).contactRecord.notes).contains("call after lunch"));
    }
}
