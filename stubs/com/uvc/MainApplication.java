/* Stand-in for the client host application: the services, plus the host calls that modules reach through a cast. */
package com.uvc;

import app.contact.ContactModulePanel;
import com.uvc.core.AddressBookModule;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.module.ModuleItemInterface;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.services.GlobalPool;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import shared.ContactBookConfig;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MainApplication extends ClientContext {

    public MainApplication(GlobalPoolInterface globalPool, UserPreferenceDataInterface userPreferenceData) {
        super(globalPool, userPreferenceData);
    }

    /** Recorded as a "calendarEvent" request; the host has no calendar. */
    public void addCalendarEvent(int eventType, int userCode, int contactCode, String title, String text, int category,
                                 Calendar start, Calendar end, Object repeatRule, Object reminder, boolean allDay) {
        record("calendarEvent", eventType, userCode, contactCode, title, text, category,
                start == null ? null : start.getTime(), end == null ? null : end.getTime(), repeatRule, reminder, allDay);
    }

    /** The signed-in user's own contact was renamed; recorded as an "updateUserName" request. */
    public void updateUserName(int userCode, String firstName, String lastName, boolean notifyOthers) {
        record("updateUserName", userCode, firstName, lastName, notifyOthers);
    }

    /**
     * The item types of the client's other modules (1 appointments, 2 tasks, 3 notes, 100 e-mails),
     * which are not rebuilt here: opening one of their items is recorded as an "openItem" request.
     */
    private void addOtherModulesItemHandlers() {
        int[] itemTypes = {1, 2, 3, 100};
        for (int i = 0; i < itemTypes.length; i++) {
            final int itemType = itemTypes[i];
            addModuleItemHandler(new ModuleItemInterface() {
                public boolean openItem(ModuleItemData item, Runnable whenDone) {
                    record("openItem", itemType, item.getTableRefCode());
                    return true;
                }

                public boolean deleteItems(ModuleItemData[] items, Runnable whenDone) {
                    return false;
                }

                public ContactInfoNodeData getContactInfoNode(Object contact, ContactInfoNodeData.ContactInfoNodeType type) {
                    return null;
                }
            }, itemType);
        }
    }

    /**
     * The host's part of a start: builds the services, creates the contact module and calls its
     * plug-in methods in the order the module expects, then shows its menus, toolbar and panel in
     * a frame. The settings are GlobalPool's (database folder, user, local caching, offline).
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ContactModulePanel module = start();
                // Files named on the command line are opened as the host opens a vCard file: in a new contact window.
                for (int i = 0; i < args.length; i++) {
                    module.importVCard(new java.io.File(args[i]));
                }
            }
        });
    }

    public static ContactModulePanel start() {
        return start(new ContactBookConfig());
    }

    /** preferences: the user's preferences, which the module reads as its ContactBookConfig. */
    public static ContactModulePanel start(ContactBookConfig preferences) {
        GlobalPool globalPool = new GlobalPool();
        loadUserAccess(globalPool, preferences);
        MainApplication application = new MainApplication(globalPool, preferences);
        application.addOtherModulesItemHandlers();
        JFrame frame = new JFrame("Contacts");
        application.getDesktopExtensions().setMainFrame(frame);
        ContactModulePanel module = new ContactModulePanel(frame, globalPool, application);
        application.registerModule(module);
        final ContactModulePanel contacts = module;
        application.getAddressBookModule().setContactSource(new AddressBookModule.ContactSource() {
            public void collectContacts(java.util.ArrayList list, int userCode, int contactType, boolean groupsOnly) {
                contacts.collectContacts(list, userCode, contactType, groupsOnly);
            }
        });
        module.setupTheme(new Properties(), true, false);
        JMenuBar menuBar = new JMenuBar();
        JMenu viewMenu = new JMenu("View");
        JToolBar toolBar = new JToolBar();
        addComponents(module.setupMainMenuItems(ModuleActionComponentsInterface.LoadingPhase.PHASE1), menuBar, viewMenu, toolBar);
        addComponents(module.setupToolbarItems(ModuleActionComponentsInterface.LoadingPhase.PHASE1), menuBar, viewMenu, toolBar);
        module.initialize();
        module.screenLayoutChanged(PluggableModuleInterface.LayoutType.HORIZONTAL, false);
        addComponents(module.setupMainMenuItems(ModuleActionComponentsInterface.LoadingPhase.PHASE2), menuBar, viewMenu, toolBar);
        addComponents(module.setupToolbarItems(ModuleActionComponentsInterface.LoadingPhase.PHASE2), menuBar, viewMenu, toolBar);
        if (viewMenu.getItemCount() > 0) {
            menuBar.add(viewMenu);
        }
        final JMenu view = viewMenu;
        viewMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuSelected(javax.swing.event.MenuEvent e) {
                contacts.updateUIMainMenu(view, ModuleActionComponentsInterface.ParentType.VIEW);
            }

            public void menuDeselected(javax.swing.event.MenuEvent e) {
            }

            public void menuCanceled(javax.swing.event.MenuEvent e) {
            }
        });
        module.getModulePanel().getPanel().addComponentListener(module.getModulePanel().getPanelListener());
        menuBar.add(editMenu(application));
        menuBar.add(toolsMenu(application, module, frame));
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(module.getModulePanel().getPanel(), BorderLayout.CENTER);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                close(contacts, frame, globalPool);
            }
        });
        frame.setSize(1000, 700);
        frame.setVisible(true);
        module.setCurrentUser(application.getMessengerModule().getUserInfoDataFromCode(globalPool.getUserIDCode(), null));
        return module;
    }

    /**
     * The server hands the user's preferences out with the access he has to other users' books
     * (its permission rows); the address book's list 0 is kept as "userCode:accessType" pairs.
     */
    private static void loadUserAccess(GlobalPool globalPool, ContactBookConfig preferences) {
        StringBuilder list = new StringBuilder();
        Connection con = globalPool.getLocalDatabaseManager().getPooledConnection(null, "MainApplication.loadUserAccess");
        try {
            PreparedStatement ps = con.prepareStatement("SELECT ContactUserCode, ContactABModuleAccess"
                    + " FROM User_ChatContactPermissions WHERE UserCode = ? AND ContactUserCode <> UserCode");
            ps.setInt(1, globalPool.getUserIDCode());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.append(list.length() > 0 ? "," : "").append(rs.getInt(1)).append(':').append(rs.getInt(2));
            }
            ps.close();
        } catch (SQLException e) {
            System.err.println("MainApplication.loadUserAccess: " + e);
        } finally {
            globalPool.getLocalDatabaseManager().releaseConnection(con, true);
        }
        preferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE)
                .setString("ContactBook", "UserAccess0", list.toString());
    }

    /** The host's Edit menu: Undo takes back the last change a module gave the host's undo manager. */
    private static JMenu editMenu(final MainApplication application) {
        final JMenu menu = new JMenu("Edit");
        final JMenuItem undo = new JMenuItem("Undo");
        undo.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        undo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (application.getUndoManager().canUndo()) {
                    application.getUndoManager().undo();
                }
            }
        });
        menu.add(undo);
        menu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuSelected(javax.swing.event.MenuEvent e) {
                undo.setText(application.getUndoManager().getUndoPresentationName());
                undo.setEnabled(application.getUndoManager().canUndo());
            }

            public void menuDeselected(javax.swing.event.MenuEvent e) {
            }

            public void menuCanceled(javax.swing.event.MenuEvent e) {
            }
        });
        return menu;
    }

    /**
     * The host's Tools menu: Options shows the module's preference panels in the host's options
     * dialog; Share sends the module its share command.
     */
    private static JMenu toolsMenu(final MainApplication application, final ContactModulePanel module, final JFrame frame) {
        JMenu menu = new JMenu("Tools");
        JMenuItem options = new JMenuItem("Options...");
        options.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                application.showPreferenceDialog(frame,
                        module.getPreferencePanels(PluggableModuleInterface.PreferencePanelType.NORMAL), null);
            }
        });
        menu.add(options);
        final JMenuItem share = new JMenuItem("Share...");
        share.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                module.actionPerformed(new ActionEvent(share, ActionEvent.ACTION_PERFORMED, "ShareAction"));
            }
        });
        menu.add(share);
        return menu;
    }

    /** The host's close: a module that agrees saves its settings in both stores and cleans up. */
    private static void close(ContactModulePanel module, JFrame frame, GlobalPoolInterface globalPool) {
        if (!module.canCloseAndExit()) {
            return;
        }
        module.saveUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
        module.saveUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);
        module.cleanup();
        frame.dispose();
        globalPool.getLocalDatabaseManager().shutdown();
    }

    private static void addComponents(List items, JMenuBar menuBar, JMenu viewMenu, JToolBar toolBar) {
        for (int i = 0; items != null && i < items.size(); i++) {
            ModuleActionComponentData item = (ModuleActionComponentData) items.get(i);
            if (item.getParentID() == ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR) {
                toolBar.add(item.getComponent());
            } else if (item.getParentID() == ModuleActionComponentsInterface.ParentType.VIEW) {
                viewMenu.add(item.getComponent());
            } else {
                menuBar.add(item.getComponent());
            }
        }
    }
}
