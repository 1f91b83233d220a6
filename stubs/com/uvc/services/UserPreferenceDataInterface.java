/* Stand-in for the client framework's user preferences interface. */
package com.uvc.services;

import com.uvc.data.CategoryData;
import com.uvc.utils.PreferenceProperties;

import java.awt.Component;

public interface UserPreferenceDataInterface {
    enum StoreType { LOCALSTORE, REMOTESTORE }

    PreferenceProperties getUserProperties(StoreType type);

    /** The edition check: true only for a user of the named edition. */
    boolean isGoldUser(String edition, boolean showMessage, String message, Component parent);

    CategoryData[] getCategoryData(CategoryData.ViewType type);

    int getNoteSizeLimit(int moduleCode);

    boolean checkAvailableSpace(int moduleCode, int userCode, boolean showMessage, boolean warnOnly);

    /** The custom-field template of a user's module, or null when there is none. */
    String getModuleCustomFieldsTemplate(int moduleCode, int userCode);

    /** Writes the preferences to their stores; the host calls it when its options dialog was confirmed. */
    void saveSettings();
}
