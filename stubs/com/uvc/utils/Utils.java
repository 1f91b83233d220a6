/* Stand-in for the client framework's general helpers. */
package com.uvc.utils;

import java.text.Normalizer;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class Utils {
    private Utils() {
    }

    /** text without accents: "Émile" gives "Emile". */
    public static String stripAccents(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

    /** True for a date of year 1 to 9999 AD. */
    public static boolean isValidDate(Calendar date) {
        if (date == null || date.get(Calendar.ERA) != GregorianCalendar.AD) {
            return false;
        }
        int year = date.get(Calendar.YEAR);
        return year >= 1 && year <= 9999;
    }
}
