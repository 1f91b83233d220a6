package model;

import java.util.Date;

/**
 * Outcome of a follow-up dialog for a contact: whether it was confirmed, the follow-up status
 * chosen (an index in FollowUpStatusText, 0 for none) and the note and date that go with it.
 */
public interface SelectionResult
{

    boolean isAccepted();

    int getSelectedValue();

    String getSelectedItem();

    Date getSelectedDate();
}
