/* Stand-in for the client framework's string helpers. */
package com.uvc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class StringUtils {
    private static final String[] DATE_PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd'T'HHmmss", "yyyyMMdd"
    };

    private StringUtils() {
    }

    /** Replaces every occurrence of find, literally and case-sensitively. */
    public static String replace(String text, String find, String with) {
        if (text == null || find == null || find.length() == 0) {
            return text;
        }
        return text.replace(find, with == null ? "" : with);
    }

    /** Splits at every separator, keeping empty parts; null or "" gives no parts. */
    public static String[] split(String text, char separator) {
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /** The date as yyyy-MM-dd. */
    public static String formatDate(Calendar date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }

    /** Reads yyyy-MM-dd or yyyyMMdd, with an optional time (THH:mm:ss / THHmmss); null if it is neither. */
    public static Date parseDate(String text, TimeZone zone) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            format.setTimeZone(zone != null ? zone : TimeZone.getDefault());
            try {
                Date date = format.parse(value);
                if (format.format(date).length() == value.length()) {
                    return date;
                }
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
