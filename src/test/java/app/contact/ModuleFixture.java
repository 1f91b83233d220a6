package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.ClientContext;
import com.uvc.MainApplication;
import com.uvc.core.HostRequest;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import shared.ContactBookConfig;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the module the way the host does (MainApplication.start), on a new database and
 * preferences folder, and helps tests wait for the background work the module starts.
 */
final class ModuleFixture {
    final File folder;
    ContactModulePanel module;
    MainApplication application;

    private ModuleFixture(File folder) {
        this.folder = folder;
    }

    /** A new, empty database and preferences folder; nothing started yet. */
    static ModuleFixture prepare() throws Exception {
        File folder = Files.createTempDirectory("contacts-test").toFile();
        System.setProperty("contacts.database", new File(folder, "db").getPath());
        System.setProperty("contacts.preferences", new File(folder, "prefs").getPath());
        System.setProperty("uvc.attachments.dir", new File(folder, "attachments").getPath());
        System.clearProperty("contacts.offline");
        System.clearProperty("contacts.localCaching");
        System.clearProperty("contacts.user");
        return new ModuleFixture(folder);
    }

    /** Preferences whose edition check answers gold: the host's always answer "not gold". */
    static ContactBookConfig gold() {
        return new ContactBookConfig() {
            public boolean isGoldUser(String edition, boolean showMessage, String message, Component parent) {
                return true;
            }
        };
    }

    static ModuleFixture start() throws Exception {
        return prepare().launch(null);
    }

    /** Saves a contact of the user the way the contact window does; returns its code. */
    static int save(GlobalPoolInterface pool, int user, int type, String first, String last, String nick,
                    String company, String categories, String phone, int flags) {
        ContactLoader c = new ContactLoader(new ClientContext(pool, new ContactBookConfig()));
        ContactTableRow r = c.contactRecord;
        r.userCode = user;
        r.createdUserCode = user;
        r.recordType = type;
        r.firstName = first;
        r.lastName = last;
        r.nickName = nick;
        r.company = company;
        r.occupation = company.length() > 0 ? "Engineer" : "";
        r.displayName = "The " + first;
        r.categoryLinks = categories;
        r.bitFlags = flags;
        c.homeAddress.phone = "555-" + phone;
        c.homeAddress.email = first.toLowerCase() + "@example.org";
        c.businessAddress.phone = "888-" + phone;
        c.otherAddress.phone = "777-" + phone;
        c.otherAddress.street = phone + " Main Street";
        assertTrue(ContactDataQuery.saveContact(pool, c, true));
        return r.code;
    }

    /** preferences: null for the host's own; a test may hand in its own ContactBookConfig. Returns once the book is loaded. */
    ModuleFixture launch(final ContactBookConfig preferences) throws Exception {
        module = onEdt(new Callable<ContactModulePanel>() {
            public ContactModulePanel call() {
                return preferences == null ? MainApplication.start() : MainApplication.start(preferences);
            }
        });
        application = (MainApplication) module.moduleContext;
        idle();
        return this;
    }

    /**
     * Whether the module or its list is loading, on the event thread. A reload shows the wait cursor
     * on the module until its list load starts; a list load shows it on the list until the list is
     * rebuilt and the selection taken when the load began is restored. Of two loads at once, the
     * first to end clears the cursor: tests start a load only once the last one is over.
     */
    boolean loading() {
        return module.getCursor().getType() == Cursor.WAIT_CURSOR
                || module.contactListPanel.getCursor().getType() == Cursor.WAIT_CURSOR;
    }

    /** The user whose book the module offers (its accessible users), or null. */
    UserInfoData offered(int userCode) {
        for (Object user : module.getAccessibleUserList()) {
            if (((UserInfoData) user).getUserCode() == userCode) {
                return (UserInfoData) user;
            }
        }
        return null;
    }

    /** Waits until the module and its list have finished loading. */
    void idle() throws Exception {
        await(() -> !loading());
    }

    void close() throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                module.cleanup();
                SwingUtilities.getWindowAncestor(module).dispose();
                // Each test has its own database: close it, so their timers do not pile up.
                module.globalPool.getLocalDatabaseManager().shutdown();
                return null;
            }
        });
    }

    /** The host requests of one kind (mail, call, showDocument, calendarEvent, print, ...). */
    List<HostRequest> requests(String kind) {
        List<HostRequest> list = new ArrayList<HostRequest>();
        synchronized (application.requests) {
            for (HostRequest request : application.requests) {
                if (request.kind.equals(kind)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    static <T> T onEdt(final Callable<T> call) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return (T) result[0];
    }

    /** Waits until the condition, checked on the event thread, holds; fails after ten seconds. */
    static void await(final BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            boolean holds = onEdt(new Callable<Boolean>() {
                public Boolean call() {
                    return condition.getAsBoolean();
                }
            });
            if (holds) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }
}
