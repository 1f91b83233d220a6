package model;

/**
 * Reminder of a calendar event: amount units before the event. unit is the host calendar's time
 * unit code.
 */
public class ReminderSetting
{
    public int unit;
    public int amount;
}
