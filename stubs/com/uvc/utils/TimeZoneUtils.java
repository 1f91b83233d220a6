/* Stand-in for the client framework's time-zone helpers. */
package com.uvc.utils;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeZoneUtils {
    private TimeZoneUtils() {
    }

    /**
     * Minutes to add to a time read in zone fromZone to get the same instant in zone toZone,
     * at the given date (daylight saving counted): e.g. ("Europe/Paris", "GMT", a July date) is 120.
     */
    public static int getTimeZoneOffset(String toZone, String fromZone, Calendar at) {
        long when = at.getTimeInMillis();
        int to = TimeZone.getTimeZone(toZone).getOffset(when);
        int from = TimeZone.getTimeZone(fromZone).getOffset(when);
        return (to - from) / 60000;
    }
}
