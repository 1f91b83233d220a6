/*
 * Stand-in for the client's user preferences: two PreferenceProperties files (local and "remote")
 * in ~/.contact-module/preferences, or where the system property contacts.preferences points.
 * The edition check always answers "not gold".
 */
package com.uvc.services;

import com.uvc.data.CategoryData;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Two PreferenceProperties files under one folder back every lookup. Only getUserProperties hands
 * out the local store. The remote store also serves the categories, note limits and templates, and
 * saveSettings writes both files. The quota and edition answers are fixed values that no stored
 * setting reaches.
 */
public class UserPreferenceData implements UserPreferenceDataInterface {
    public static final String FOLDER_PROPERTY = "contacts.preferences";

    private final PreferenceProperties localStore;
    private final PreferenceProperties remoteStore;

    public UserPreferenceData() {
        this(defaultFolder());
    }

    public UserPreferenceData(File folder) {
        localStore = new PreferenceProperties(new File(folder, "local.properties"));
        remoteStore = new PreferenceProperties(new File(folder, "remote.properties"));
    }

    private static File defaultFolder() {
        String folder = System.getProperty(FOLDER_PROPERTY);
        return folder != null ? new File(folder) : new File(new File(System.getProperty("user.home"), ".contact-module"), "preferences");
    }

    public PreferenceProperties getUserProperties(StoreType type) {
        return type == StoreType.LOCALSTORE ? localStore : remoteStore;
    }

    /** Never gold: no setting changes this. With showMessage the user is told why. */
    public boolean isGoldUser(String edition, boolean showMessage, String message, Component parent) {
        if (showMessage) {
            String text = message != null ? message
                    : LocaleUtils.getString("Resources/LocaleInfo", "This_feature_is_only_available_in_the_UVC_Gold_Edition.");
            if (GraphicsEnvironment.isHeadless()) {
                System.err.println(text);
            } else {
                JOptionPane.showMessageDialog(parent, text);
            }
        }
        return false;
    }

    /**
     * Kept under "Categories.<type>" as "name:RRGGBB" pairs joined by commas; a type with no
     * setting gets a default list.
     */
    public CategoryData[] getCategoryData(CategoryData.ViewType type) {
        String value = remoteStore.getString(null, "Categories." + type, null);
        if (value == null) {
            value = "Business:3366CC,Personal:33AA33,Family:CC9933,Friends:9933CC,Holiday:CC3333";
        }
        List<CategoryData> result = new ArrayList<CategoryData>();
        String[] entries = StringUtils.split(value, ',');
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i].trim();
            if (entry.length() == 0) {
                continue;
            }
            int colon = entry.lastIndexOf(':');
            String name = colon < 0 ? entry : entry.substring(0, colon);
            Color color = null;
            if (colon >= 0) {
                try {
                    color = new Color(Integer.parseInt(entry.substring(colon + 1), 16));
                } catch (NumberFormatException e) {
                    color = null;
                }
            }
            result.add(new CategoryData(i + 1, name, color));
        }
        return result.toArray(new CategoryData[result.size()]);
    }

    public int getNoteSizeLimit(int moduleCode) {
        return remoteStore.getInt(null, "NoteSizeLimit." + moduleCode, 32000);
    }

    /** The stand-in server has no storage quota. */
    public boolean checkAvailableSpace(int moduleCode, int userCode, boolean showMessage, boolean warnOnly) {
        return true;
    }

    public String getModuleCustomFieldsTemplate(int moduleCode, int userCode) {
        return remoteStore.getString(null, "CustomFieldsTemplate." + moduleCode + "." + userCode, null);
    }

    public void saveSettings() {
        localStore.save();
        remoteStore.save();
    }
}
