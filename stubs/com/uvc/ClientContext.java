/* Stand-in for the client's module context: the application services plus the host calls a module makes. */
package com.uvc;

import com.uvc.core.AbstractApplication;
import com.uvc.core.DetailWindow;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleItemInterface;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.services.WindowInterface;
import com.uvc.ui.image.WindowRegistry;
import com.uvc.utils.LocaleUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ClientContext extends AbstractApplication {

    public ClientContext(GlobalPoolInterface globalPool, UserPreferenceDataInterface userPreferenceData) {
        super(globalPool, userPreferenceData);
    }

    public void addModuleItemHandler(ModuleItemInterface handler, int itemType) {
        List<ModuleItemInterface> list = itemHandlers.get(itemType);
        if (list == null) {
            list = new ArrayList<ModuleItemInterface>();
            itemHandlers.put(itemType, list);
        }
        list.add(handler);
    }

    /** The host shows module dialogs in windows of their own, not as tabs. */
    public boolean isTabbedApplication() {
        return false;
    }

    /** A module's cache changed: the given screen is refreshed on the event thread. */
    public void refreshModuleCache(int moduleCode, int changeType, int code, final RefreshScreenInterface screen,
                                   final RefreshScreenInterface.RefreshType type, final Object data) {
        if (screen == null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            screen.refreshScreen(type, data);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    screen.refreshScreen(type, data);
                }
            });
        }
    }

    /**
     * A modal dialog with one tab per panel; OK saves every panel (doOk) and closes when all agree.
     * When a panel reports its options changed (isModified(1)), the user's preferences are saved
     * and every module is told to apply them (updatePreferences).
     */
    public void showPreferenceDialog(Frame owner, final PluggablePanelInterface[] panels, Object data) {
        final JDialog dialog = new JDialog(owner, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Options"), true);
        JTabbedPane tabs = new JTabbedPane();
        for (PluggablePanelInterface panel : panels) {
            if (panel != null) {
                panel.initialize(dialog, data);
                tabs.addTab(panel.getTitle(), panel.getPanel());
            }
        }
        JButton ok = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (PluggablePanelInterface panel : panels) {
                    if (panel != null && !panel.doOk(false)) {
                        return;
                    }
                }
                dialog.dispose();
                boolean modified = false;
                for (PluggablePanelInterface panel : panels) {
                    modified |= panel != null && panel.isModified(1);
                }
                if (modified) {
                    getUserPreferenceData().saveSettings();
                    for (PluggableModuleInterface module : getModules()) {
                        module.updatePreferences();
                    }
                }
            }
        });
        showPanelsOnSelect(tabs, panels);
        showDialog(dialog, tabs, ok);
    }

    /** Opens the detail panel in a window of its own, kept in the registry while it is open. */
    public WindowInterface showWindowDetailPanel(Frame owner, AbstractDetailPanel panel, final WindowRegistry registry) {
        final DetailWindow[] holder = new DetailWindow[1];
        DetailWindow window = new DetailWindow(owner, panel, new Runnable() {
            public void run() {
                if (registry != null) {
                    registry.getWindows().remove(holder[0]);
                }
            }
        });
        holder[0] = window;
        if (registry != null) {
            registry.getWindows().add(window);
        }
        // The window shows once the panel places it (setupWindowLocation), that is once its
        // content is built, which for a stored contact happens after a background load.
        panel.initialize(window, window);
        return window;
    }
}
