/* Stand-in for the client framework's file helpers. */
package com.uvc.utils;

import java.io.File;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    public static String getTempDirectory() {
        return System.getProperty("java.io.tmpdir");
    }

    /** text with the characters file systems refuse replaced by '_', trimmed. */
    public static String toFileName(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            name.append(c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        }
        return name.toString().trim();
    }

    /**
     * Creates the empty file name in folder (and the folder if needed). With unique, an existing
     * file is left alone and "name (2).ext", "name (3).ext", ... is tried instead. Null on failure.
     */
    public static File createFile(String folder, String name, boolean unique) {
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        if (unique) {
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (int n = 2; file.exists(); n++) {
                file = new File(dir, base + " (" + n + ")" + ext);
            }
        }
        try {
            file.createNewFile();
            return file;
        } catch (IOException e) {
            UVCLogger.log(e, "createFile " + file, false);
            return null;
        }
    }
}
