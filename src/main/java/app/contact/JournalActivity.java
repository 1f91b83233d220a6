/*
 * Holds one row of a contact's journal as the table model and the panel's open action use it.
 * openSelectedActivity picks the module handlers from tableRefType and tableRefId, passes itemId,
 * itemSubId and contactId to them, and copies activityStatus into the panel's activeIndex.
 */
package app.contact;

import java.util.Date;

public class JournalActivity
{
   final ContactJournalPanel panel;
   int                   activityId;
   int                   contactId;
   int                   itemId;
   int                   itemSubId;
   int                   tableRefType;
   int                   tableRefId;
   String                subject;
   Date                  startDate;
   Date                  dueDate;
   int                   activityStatus;
   String                notes;
   int                   priority;
   String                assignee;
   int                   flags;

   /**
    * The argument order differs from the field order: activityStatus comes before dueDate, so
    * callers must pass them in that order.
    */
   JournalActivity(ContactJournalPanel panel, int activityId, int contactId, int itemId,
                                    int itemSubId, int tableRefType, int tableRefId,
                                    String subject, Date startDate, int activityStatus,
                                    Date dueDate, String notes, int priority,
                                    String assignee, int flags)
   {
      super();
   
      this.panel = panel;
      this.activityId = activityId;
      this.contactId = contactId;
      this.itemId = itemId;
      this.itemSubId = itemSubId;
      this.tableRefType = tableRefType;
      this.tableRefId = tableRefId;
      this.subject = subject;
      this.startDate = startDate;
      this.activityStatus = activityStatus;
      this.dueDate = dueDate;
      this.notes = notes;
      this.priority = priority;
      this.assignee = assignee;
      this.flags = flags;
   }

   @Override
   public String toString()
   {
      // The text form of a row is its subject alone.
      return subject;
   }
}
