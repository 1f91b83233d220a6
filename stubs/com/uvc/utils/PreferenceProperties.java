/* Stand-in for the client framework's preference store: java.util.Properties kept in a file, written on every change. */
package com.uvc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PreferenceProperties extends Properties {
    private final File file;

    /** Loads file if it exists; null keeps the properties in memory only. */
    public PreferenceProperties(File file) {
        this.file = file;
        if (file != null && file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                UVCLogger.log(e, "PreferenceProperties: cannot read " + file, false);
            }
        }
    }

    /** section null means the key stands alone; otherwise the key is "section.key". */
    private static String name(String section, String key) {
        return section == null ? key : section + '.' + key;
    }

    public String getString(String section, String key, String fallback) {
        return getProperty(name(section, key), fallback);
    }

    public void setString(String section, String key, String value) {
        if (value == null) {
            remove(name(section, key));
        } else {
            setProperty(name(section, key), value);
        }
        save();
    }

    public int getInt(String section, String key, int fallback) {
        return NumberUtils.parseInt(getProperty(name(section, key)), fallback);
    }

    public void setInt(String section, String key, int value) {
        setString(section, key, Integer.toString(value));
    }

    /** Writes the properties to the file (nothing to do without a file). */
    public synchronized void save() {
        if (file == null) {
            return;
        }
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            UVCLogger.log(e, "PreferenceProperties: cannot write " + file, false);
        }
    }
}
