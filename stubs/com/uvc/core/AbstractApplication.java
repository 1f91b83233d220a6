/* Stand-in for the client framework's application: the services the host hands to its modules. */
package com.uvc.core;

import com.uvc.module.ModuleItemInterface;
import com.uvc.module.ModuleUILinkInterface;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.PrintablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModule;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractApplication extends RequestLog implements ApplicationInterface {
    private final GlobalPoolInterface globalPool;
    private final UserPreferenceDataInterface userPreferenceData;
    private final ThreadPool threadPool = new ThreadPool();
    private final DesktopExtensions desktopExtensions = new DesktopExtensions();
    private final BrowserInterface browserInterface = new BrowserInterface(this);
    private final MenuBuilder menuBuilder = new MenuBuilder();
    private final AppUndoManager undoManager = new AppUndoManager();
    private final SpellCheck spellCheck = new SpellCheck();
    private final AddressBookModule addressBookModule = new AddressBookModule();
    private final MessengerModuleInterface messengerModule;
    private final List<PluggableModuleInterface> modules = new ArrayList<PluggableModuleInterface>();
    protected final Map<Integer, List<ModuleItemInterface>> itemHandlers = new HashMap<Integer, List<ModuleItemInterface>>();
    private Object dragObject;

    protected AbstractApplication(GlobalPoolInterface globalPool, UserPreferenceDataInterface userPreferenceData) {
        this.globalPool = globalPool;
        this.userPreferenceData = userPreferenceData;
        this.messengerModule = new MessengerModule(globalPool);
    }

    public GlobalPoolInterface getGlobalPool() {
        return globalPool;
    }

    public UserPreferenceDataInterface getUserPreferenceData() {
        return userPreferenceData;
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }

    public DesktopExtensions getDesktopExtensions() {
        return desktopExtensions;
    }

    public BrowserInterface getBrowserInterface() {
        return browserInterface;
    }

    public MenuBuilder getMenuBuilder() {
        return menuBuilder;
    }

    public AppUndoManager getUndoManager() {
        return undoManager;
    }

    public SpellCheck getSpellCheck() {
        return spellCheck;
    }

    public MessengerModuleInterface getMessengerModule() {
        return messengerModule;
    }

    public AddressBookModule getAddressBookModule() {
        return addressBookModule;
    }

    public Object getDragObject() {
        return dragObject;
    }

    public void setDragObject(Object dragObject) {
        this.dragObject = dragObject;
    }

    public boolean isSandboxRestricted() {
        return false;
    }

    /** Host setup: a module whose panels and refreshes the host serves. */
    public void registerModule(PluggableModuleInterface module) {
        modules.add(module);
    }

    public List<PluggableModuleInterface> getModules() {
        return Collections.unmodifiableList(modules);
    }

    /** No other module of the host adds items to this module's menus. */
    public ModuleUILinkInterface[] getModuleUILinks(ModuleType type) {
        return new ModuleUILinkInterface[0];
    }

    public ModuleItemInterface[] getModuleItemHandlers(int itemType) {
        List<ModuleItemInterface> list = itemHandlers.get(itemType);
        return list == null ? new ModuleItemInterface[0] : list.toArray(new ModuleItemInterface[list.size()]);
    }

    /** The panels every registered module adds to windows of the given kind. */
    public PluggablePanelInterface[] getPluggablePanels(PluggablePanelType type) {
        List<PluggablePanelInterface> result = new ArrayList<PluggablePanelInterface>();
        for (PluggableModuleInterface module : modules) {
            PluggablePanelInterface[] panels = module.getPluggablePanels(type);
            if (panels != null) {
                for (PluggablePanelInterface panel : panels) {
                    if (panel != null) {
                        result.add(panel);
                    }
                }
            }
        }
        return result.toArray(new PluggablePanelInterface[result.size()]);
    }

    /**
     * A dialog with one tab per print panel. Print stores the chosen panel's choices (doOk(false)),
     * lets it lay out its document (prepareDocument), finishes it (doOk(true)) and
     * records the document's text as a "print" (or "printPreview") request.
     */
    public void showPrintDialog(Frame owner, final PluggablePanelInterface[] panels, final boolean preview, Object data) {
        final JDialog dialog = new JDialog(owner, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Print"), true);
        final JTabbedPane tabs = new JTabbedPane();
        for (PluggablePanelInterface panel : panels) {
            if (panel != null) {
                panel.initialize(dialog, data);
                tabs.addTab(panel.getTitle(), panel.getPanel());
            }
        }
        JButton print = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Print"));
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = tabs.getSelectedIndex();
                PluggablePanelInterface chosen = index < 0 ? null : shownPanels(panels).get(index);
                if (chosen != null && chosen.doOk(false)) {
                    print(chosen, preview);
                    dialog.dispose();
                }
            }
        });
        showPanelsOnSelect(tabs, panels);
        showDialog(dialog, tabs, print);
    }

    private void print(PluggablePanelInterface panel, boolean preview) {
        Object document = null;
        try {
            if (panel instanceof PrintablePanelInterface) {
                document = ((PrintablePanelInterface) panel).prepareDocument(null, new PageFormat());
            }
            if (panel.doOk(true)) {
                record(preview ? "printPreview" : "print", panel.getTitle(), String.valueOf(document));
            }
        } catch (Throwable t) {
            UVCLogger.log(t, "print " + panel.getTitle(), true);
        }
    }

    /** Each panel builds itself (componentShown) when its tab is first selected. */
    protected void showPanelsOnSelect(final JTabbedPane tabs, final PluggablePanelInterface[] panels) {
        final List<PluggablePanelInterface> shown = shownPanels(panels);
        Runnable showSelected = new Runnable() {
            public void run() {
                int index = tabs.getSelectedIndex();
                if (index >= 0 && index < shown.size()) {
                    shown.get(index).componentShown();
                }
            }
        };
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                showSelected.run();
            }
        });
        showSelected.run();
    }

    private static List<PluggablePanelInterface> shownPanels(PluggablePanelInterface[] panels) {
        List<PluggablePanelInterface> shown = new ArrayList<PluggablePanelInterface>();
        for (PluggablePanelInterface panel : panels) {
            if (panel != null) {
                shown.add(panel);
            }
        }
        return shown;
    }

    /** Shows a modal dialog: the content above a row of buttons, the last being Cancel. */
    protected void showDialog(final JDialog dialog, java.awt.Component content, JButton... buttons) {
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : buttons) {
            buttonRow.add(button);
        }
        JButton cancel = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttonRow.add(cancel);
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonRow, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }
}
