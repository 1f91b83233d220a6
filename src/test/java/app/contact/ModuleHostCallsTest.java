/*
 * Calls the module's host-facing methods other than start on the event thread, as the host does,
 * and checks what each one changes in the running module. It borrows a ContactListTest instance
 * for its fixture field and its list helpers (rows, list, entry, command), and close() hands
 * teardown to that instance. start() seeds two contacts of user 1 through a separate GlobalPool
 * before launching. It then sends GroupByAction1 so the list rows come out in a fixed order for
 * the row checks.
 */
package app.contact;

import com.uvc.data.ModuleItemData;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.services.GlobalPool;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.services.WindowInterface;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import shared.ContactBookConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import static app.contact.ModuleFixture.await;
import static app.contact.ModuleFixture.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/** The calls the host makes on the module besides starting it, each as the host makes it. */
@Timeout(60)
class ModuleHostCallsTest {
    /**
     * Used as a helper object, not run as a test: its fixture field holds this class's module.
     */
    private final ContactListTest list = new ContactListTest();
    /**
     * Code of Anna's saved contact, kept so openItem can address her record.
     */
    private int anna;

    @AfterEach
    void close() throws Exception {
        list.close();
    }

    /** Starts on a book with Anna and Bob; offline when asked. */
    private void start(boolean offline) throws Exception {
        list.fixture = ModuleFixture.prepare();
        GlobalPool pool = new GlobalPool();
        anna = ModuleFixture.save(pool, 1, 1, "Anna", "Smith", "", "Acme Ltd", "", "0101", 1);
        ModuleFixture.save(pool, 1, 2, "Bob", "Jones", "", "Beta Corp", "", "0202", 1);
        // Shut down so the seeding pool lets go of the database before the module opens it.
        pool.getLocalDatabaseManager().shutdown();
        if (offline) {
            System.setProperty("contacts.offline", "true");
        }
        // The offline property is cleared in finally so it cannot leak into later tests, even when
        // launch fails; only launch needs it.
        try {
            list.fixture.launch(null);
        } finally {
            System.clearProperty("contacts.offline");
        }
        list.command("GroupByAction1");
    }

    private ContactModulePanel module() {
        return list.fixture.module;
    }

    private List<WindowInterface> windows() {
        return module().getContactFrameWindows().getWindows();
    }

    /**
     * Collects buttons depth first, so the quick-link test can index them in layout order. A
     * button is not searched further even though it is itself a Container.
     */
    private static List<AbstractButton> buttons(Container container) {
        List<AbstractButton> buttons = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton) {
                buttons.add((AbstractButton) c);
            } else if (c instanceof Container) {
                buttons.addAll(buttons((Container) c));
            }
        }
        return buttons;
    }

    @Test
    void startsOfflineOnTheLocalCache() throws Exception {
        start(true);
        // Offline, the module must still list both seeded contacts in order from its local data.
        assertEquals(List.of("Anna Smith", "Bob Jones"), list.rows());
    }

    @Test
    void quickLinksCreatePersonalAndBusinessContacts() throws Exception {
        start(false);
        JPanel links = new JPanel();
        onEdt(() -> {
            module().setupQuickLinks(links, 0);
            return null;
        });
        List<AbstractButton> buttons = buttons(links);
        assertEquals(2, buttons.size());
        // Each click must open exactly one more window. The i-th window's record type must be i +
        // 1, so the first link makes a type 1 contact and the second a type 2 contact.
        for (int i = 0; i < 2; i++) {
            final AbstractButton button = buttons.get(i);
            onEdt(() -> {
                button.doClick(0);
                return null;
            });
            // Copied to a final local because the lambda cannot capture the changing loop
            // variable.
            final int count = i + 1;
            await(() -> windows().size() == count);
            assertEquals(i + 1, ((ContactDetailPanel) windows().get(i).getDetailPanel()).contactInfo.recordType);
        }
    }

    @Test
    void openItemOpensTheContactOnceAndCleanupClosesItsWindow() throws Exception {
        start(false);
        ModuleItemData item = new ModuleItemData(1, 1, anna, 0, 0);
        onEdt(() -> module().openItem(item, null));
        await(() -> windows().size() == 1);
        assertEquals(anna, ((ContactDetailPanel) windows().get(0).getDetailPanel()).getPrimaryKey());
        // a second request brings the same window forward
        onEdt(() -> module().openItem(item, null));
        assertEquals(1, windows().size());
        // cleanup() must close the window openItem opened; the await allows for that to finish.
        onEdt(() -> {
            module().cleanup();
            return null;
        });
        await(() -> windows().isEmpty());
    }

    @Test
    void updatePreferencesTakesTheNewNameAndGridLines() throws Exception {
        start(false);
        ContactBookConfig config = module().userPreferenceData;
        // The fields are set directly, so the checks pass only if updatePreferences reads them
        // again. The test expects gridLineMode 3 to turn on both vertical and horizontal lines.
        config.firstName = "Jane";
        config.lastName = "Roe";
        config.gridLineMode = 3;
        onEdt(() -> {
            module().updatePreferences();
            return null;
        });
        assertEquals("Jane Roe", module().getMyUserInfo().getFullName());
        assertTrue(onEdt(() -> list.list().contactTable.getShowVerticalLines()
                && list.list().contactTable.getShowHorizontalLines()));
    }

    @Test
    void setupThemeAppliesTheThemesBackground() throws Exception {
        start(false);
        Properties theme = new Properties();
        theme.setProperty("AddressBookBackgroundColor4", "10,20,30");
        // The colour is given as "r,g,b" text; idle() afterwards waits out any reload the theme
        // starts before the viewport is read.
        onEdt(() -> {
            module().setupTheme(theme, true, true);
            return null;
        });
        list.fixture.idle();
        assertEquals(new Color(10, 20, 30), onEdt(() -> list.list().tableScroll.getViewport().getBackground()));
        assertNotNull(module().getContactIcon(list.entry("Anna Smith").contact, false));
        // Applying the theme must leave the rows as they were.
        assertEquals(List.of("Anna Smith", "Bob Jones"), list.rows());
    }

    @Test
    void rightToLeftReachesThePopupMenuAndTheOpenWindows() throws Exception {
        start(false);
        onEdt(() -> module().openItem(new ModuleItemData(1, 1, anna, 0, 0), null));
        await(() -> windows().size() == 1);
        onEdt(() -> {
            // Orientation is set on the host window only; the checks show that the module passes
            // it on to its popup menu and to the open contact window.
            SwingUtilities.getWindowAncestor(module().getPanel()).applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            return null;
        });
        JPopupMenu popup = (JPopupMenu) ContactListTest.field(module(), "popupMenu");
        assertFalse(popup.getComponentOrientation().isLeftToRight());
        assertFalse(((Component) windows().get(0)).getComponentOrientation().isLeftToRight());
    }

    @Test
    void screenLayoutChangedLaysTheListOutAsLastSaved() throws Exception {
        start(false);
        // The divider position is stored under this split pane's key before the layout change, so
        // the pane must read it back when laid out again.
        module().userPreferenceData.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE)
                .setString("SplitPane", "ContactDetailSplitPane_2", "0,250");
        onEdt(() -> {
            module().screenLayoutChanged(PluggableModuleInterface.LayoutType.VERTICAL, true);
            return null;
        });
        // The cast unboxes the Integer so assertEquals compares two ints.
        assertEquals(JSplitPane.VERTICAL_SPLIT, (int) onEdt(() -> list.list().getPersistentSplitPane().getOrientation()));
        assertEquals(250, (int) onEdt(() -> list.list().getPersistentSplitPane().getDividerLocation()));
    }
}
