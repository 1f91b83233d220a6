/* Stand-in for the client framework's platform checks. */
package com.uvc.utils;

public final class SystemUtils {
    private SystemUtils() {
    }

    public static boolean isMacOS() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
