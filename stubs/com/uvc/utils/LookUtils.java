/* Stand-in for the client framework's look-and-feel checks. */
package com.uvc.utils;

public final class LookUtils {
    private LookUtils() {
    }

    /** The stand-in host uses the normal (not compact) look. */
    public static boolean isCompactLook() {
        return false;
    }
}
