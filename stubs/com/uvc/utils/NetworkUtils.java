/* Stand-in for the client framework's I/O helpers. */
package com.uvc.utils;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** One line without its end, cut to maxChars (the rest of the line is skipped); null at the end or on error. */
    public static String readLine(BufferedReader reader, int maxChars) {
        try {
            StringBuilder line = new StringBuilder();
            int c = reader.read();
            if (c < 0) {
                return null;
            }
            while (c >= 0 && c != '\n') {
                if (c == '\r') {
                    reader.mark(1);
                    if (reader.read() != '\n') {
                        reader.reset();
                    }
                    break;
                }
                if (line.length() < maxChars) {
                    line.append((char) c);
                }
                c = reader.read();
            }
            return line.toString();
        } catch (IOException e) {
            UVCLogger.log(e, "readLine: " + e, false);
            return null;
        }
    }

    /**
     * The image at location: a resource beside base, or a local file. Null when there is none or
     * when the theme's default is asked for (the stand-in theme has no images).
     */
    public static Image loadImage(boolean useDefault, String location, Class base) {
        if (useDefault || location == null || location.length() == 0) {
            return null;
        }
        try {
            URL resource = base == null ? null : base.getResource(location);
            if (resource != null) {
                return ImageIO.read(resource);
            }
            File file = new File(location);
            return file.isFile() ? ImageIO.read(file) : null;
        } catch (IOException e) {
            UVCLogger.log(e, "loadImage " + location, false);
            return null;
        }
    }
}
