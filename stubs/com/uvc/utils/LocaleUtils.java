/* Stand-in for the client framework's locale helpers: strings from the bundles in src/main/resources, date formats, orientation. */
package com.uvc.utils;

import java.awt.ComponentOrientation;
import java.text.DateFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class LocaleUtils {
    private static final String[] MNEMONIC_BUNDLES = {
        "Resources/MainPackage/LocaleInfo", "Resources/LocaleInfo", "Resources/Contact/LocaleInfo"
    };

    private LocaleUtils() {
    }

    /** The bundle at a path such as "Resources/Contact/LocaleInfo", or null if there is none. */
    private static ResourceBundle bundle(String path) {
        try {
            return ResourceBundle.getBundle(path.replace('/', '.'), Locale.getDefault(), LocaleUtils.class.getClassLoader());
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /** The text for key in the bundle at path; a missing bundle or key answers the key. */
    public static String getString(String path, String key) {
        return getString(path == null ? null : bundle(path), key);
    }

    public static String getString(ResourceBundle bundle, String key) {
        if (bundle == null || key == null || !bundle.containsKey(key)) {
            return key;
        }
        return bundle.getString(key);
    }

    /** The mnemonic key code of action + suffix (e.g. "FileMenuAction.MNEMONIC"), or 0 if none is set. */
    public static int getMnemonic(String action, String suffix) {
        String key = action + suffix;
        for (String path : MNEMONIC_BUNDLES) {
            String value = getString(path, key);
            if (!key.equals(value) && value.length() > 0) {
                return Character.toUpperCase(value.charAt(0));
            }
        }
        return 0;
    }

    public static DateFormat getDateFormat() {
        return getDateFormat(DateFormat.DEFAULT);
    }

    /** style is a DateFormat style: 0 FULL, 1 LONG, 2 MEDIUM, 3 SHORT. */
    public static DateFormat getDateFormat(int style) {
        return DateFormat.getDateInstance(style, Locale.getDefault());
    }

    public static DateFormat getDateTimeFormat() {
        return getDateTimeFormat(DateFormat.DEFAULT, DateFormat.DEFAULT);
    }

    public static DateFormat getDateTimeFormat(int dateStyle) {
        return getDateTimeFormat(dateStyle, DateFormat.SHORT);
    }

    public static DateFormat getDateTimeFormat(int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault());
    }

    public static ComponentOrientation getComponentOrientation() {
        return ComponentOrientation.getOrientation(Locale.getDefault());
    }
}
