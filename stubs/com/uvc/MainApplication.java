/* Stand-in for the client host application: the services, plus the host calls that modules reach through a cast. */
package com.uvc;

import app.contact.ContactModulePanel;
import com.uvc.core.AddressBookModule;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.services.GlobalPool;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import shared.ContactBookConfig;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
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
     * The host's part of a start: builds the services, creates the contact module and calls its
     * plug-in methods in the order the module expects, then shows its menus, toolbar and panel in
     * a frame. The settings are GlobalPool's (database folder, user, local caching, offline).
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                start();
            }
        });
    }

    public static ContactModulePanel start() {
        return start(new ContactBookConfig());
    }

    /** preferences: the user's preferences, which the module reads as its ContactBookConfig. */
    public static ContactModulePanel start(ContactBookConfig preferences) {
        GlobalPool globalPool = new GlobalPool();
        MainApplication application = new MainApplication(globalPool, preferences);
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
        addComponents(module.setupMainMenuItems(ModuleActionComponentsInterface.LoadingPhase.PHASE2), menuBar, viewMenu, toolBar);
        addComponents(module.setupToolbarItems(ModuleActionComponentsInterface.LoadingPhase.PHASE2), menuBar, viewMenu, toolBar);
        if (viewMenu.getItemCount() > 0) {
            menuBar.add(viewMenu);
        }
        module.getModulePanel().getPanel().addComponentListener(module.getModulePanel().getPanelListener());
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(module.getModulePanel().getPanel(), BorderLayout.CENTER);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setSize(1000, 700);
        frame.setVisible(true);
        module.setCurrentUser(application.getMessengerModule().getUserInfoDataFromCode(globalPool.getUserIDCode(), null));
        return module;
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
