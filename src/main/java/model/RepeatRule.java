package model;

import java.util.Date;

/**
 * Repetition of a calendar event: the frequency code of the host calendar, the first occurrence
 * and whether the event repeats at all.
 */
public class RepeatRule
{
    public int frequency;
    public Date startDate;
    public boolean enabled;
}
