/* Stand-in for the client host application: the services, plus the host calls that modules reach through a cast. */
package com.uvc;

import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;

import java.util.Calendar;

public class MainApplication extends ClientContext {

    public MainApplication(GlobalPoolInterface globalPool, UserPreferenceDataInterface userPreferenceData) {
        super(globalPool, userPreferenceData);
    }

    /** Recorded as a "calendarEvent" request; the host has no calendar. */
    public void addCalendarEvent(int eventType, int userCode, int contactCode, String title, String text, int category,
                                 Calendar start, Calendar end, Object repeatRule, Object reminder, boolean allDay) {
        record("calendarEvent", eventType, userCode, contactCode, title, text, category,
                start == null ? null : start.getTime(), end == null ? null : end.getTime(), repeatRule, reminder, allDay);
    }

    /** The signed-in user's own contact was renamed; recorded as an "updateUserName" request. */
    public void updateUserName(int userCode, String firstName, String lastName, boolean notifyOthers) {
        record("updateUserName", userCode, firstName, lastName, notifyOthers);
    }
}
