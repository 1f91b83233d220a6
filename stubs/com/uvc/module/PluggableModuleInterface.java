/* Stand-in for the client framework's plug-in module: what the host calls on a module it loads. */
package com.uvc.module;

import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.services.UserPreferenceDataInterface;

import java.util.Properties;

import javax.swing.JPanel;

public interface PluggableModuleInterface extends RefreshScreenInterface {
    enum LayoutType { HORIZONTAL, VERTICAL }

    enum PreferencePanelType { NORMAL }

    /** Loads the theme's icons; called before initialize. */
    void setupTheme(Properties theme, boolean defaultTheme, boolean largeIcons);

    void initialize();

    void setCurrentUser(UserInfoData user);

    ModuleActionComponentsInterface getModuleActionComponentsInterface();

    PluggableModulePanelInterface getModulePanel();

    void screenLayoutChanged(LayoutType layout, boolean flag);

    void updatePreferences();

    void refreshCache(int changeType, int code, String[] data);

    void reconnectNotify();

    void onWakeupFromSystray();

    void prepareForOfflineOnline(boolean offline);

    void onWorkingOfflineOnline(boolean offline);

    PluggablePanelInterface[] getPreferencePanels(PreferencePanelType type);

    PluggablePanelInterface[] getPrintingPreferencePanels();

    PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] items);

    PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType type);

    JPanel[] getDashboardPanels(boolean flag);

    void saveUserProperties(UserPreferenceDataInterface.StoreType type);

    boolean canCloseAndExit();

    void cleanup();

    void uninstallModule();
}
