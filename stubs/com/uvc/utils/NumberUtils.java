/* Stand-in for the client framework's number helpers. */
package com.uvc.utils;

public final class NumberUtils {
    private NumberUtils() {
    }

    /** The number in text (surrounding blanks allowed), or fallback when there is none. */
    public static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
