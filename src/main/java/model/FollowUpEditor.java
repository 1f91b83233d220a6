package model;

import java.util.Date;

/**
 * The follow-up dialog of a contact not saved yet, read after it closes: whether it was
 * confirmed, the reminder it was given, and the follow-up status (an index in FollowUpStatusText,
 * 0 for none), note and date entered.
 */
public interface FollowUpEditor
{

    boolean showDialog();

    ReminderSetting getFollowUp();

    int getFollowUpType();

    String getFollowUpNote();

    Date getFollowUpDate();
}
