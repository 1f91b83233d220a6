/*
 * Supplies the rows and cell values for a contact's journal table, which mixes appointments,
 * tasks, notes and emails as JournalActivity objects. On refresh, getEntries starts
 * EmailJournalLoader in the background and runs the main journal query on the calling thread. It
 * then waits on a shared latch and merges both lists into journalEntries, and can filter the
 * result by date or status. getCellValue maps each entry to six columns, choosing icons and
 * localized status text by entry type. findPendingAppointment, getRowCount and getEntry read the
 * rows currently set on the table, which may be a filtered list rather than journalEntries.
 */
package app.contact;

import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.utils.UVCLogger;
import common.text.DisplayText;
import resources.ResourceLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class JournalTableModel extends com.uvc.gui.table.ObjectTableModel {
	/**
	 * Six columns with indexes 0 to 5: type, description, date, status, owner and attachments.
	 * getCellValue and getColumnClass rely on the same indexes.
	 */
	final com.uvc.ui.table.ColumnInfo[] columns;
	/**
	 * The last full, unfiltered list built by getEntries. Each refresh replaces it whole.
	 */
	private ArrayList journalEntries;
	private com.uvc.ui.table.CellValue blankCell;
	private com.uvc.ui.table.CellValue attachmentCell;
	
	/*
	 * Icons
	 */
	private com.uvc.ui.table.CellDecoration todoIcon, calendarIcon, inboxIcon, noteIcon;
	final ContactJournalPanel module;
	
	JournalTableModel(ContactJournalPanel module) {
		super(module.activityTable);
		
		this.module = module;
		
		columns = new com.uvc.ui.table.ColumnInfo[]{
				new com.uvc.ui.table.ColumnInfo(null, module.localeBundle.getString("JournalType"), 50, 10, true),
				new com.uvc.ui.table.ColumnInfo("Resources/MainPackage/LocaleInfo", "Description", 250, 10, true),
				new com.uvc.ui.table.ColumnInfo(null, module.localeBundle.getString("Date"), 100, 10, true),
				new com.uvc.ui.table.ColumnInfo("Resources/MainPackage/LocaleInfo", "Status", 100, 10, true),
				new com.uvc.ui.table.ColumnInfo("Resources/LocaleInfo", "Owner_Name", 100, 10, true),
				new com.uvc.ui.table.ColumnInfo("Resources/MainPackage/LocaleInfo", "", 25, false, 0, true, null, "File_Attachments", "File_Attachments", "Attachments", 1)};

		journalEntries = new ArrayList();
		// Sorts by the date column, index 2, by default.
		setSortColumn(2);
		
		todoIcon = new com.uvc.ui.table.CellDecoration(null, com.uvc.ui.icon.IconLoader.getIcon("ToDo16"));
		calendarIcon = new com.uvc.ui.table.CellDecoration(null, com.uvc.ui.icon.IconLoader.getIcon("Calendar16"));
		inboxIcon = new com.uvc.ui.table.CellDecoration(null, com.uvc.ui.icon.IconLoader.getIcon("Inbox16"));
		noteIcon = new com.uvc.ui.table.CellDecoration(null, com.uvc.ui.icon.IconLoader.getIcon("Note16"));
		
		columns[5].icon = com.uvc.ui.icon.IconLoader.getIcon("Messenger/Attached");
		
		blankCell = new com.uvc.ui.table.CellValue("", null, 0);
		// Both cells are shared by every row in column 5, so getCellValue allocates nothing for
		// that column.
		attachmentCell = new com.uvc.ui.table.CellValue("", new com.uvc.ui.table.CellDecoration(null, columns[5].icon), 1);
		setTableArrayList(new ArrayList());
	}
	
	@Override
	public Object getCellValue(Object row, int colId) {
		JournalActivity ja = (JournalActivity) row;
		String text;
		Date d;
		
		switch (colId) {
		case 0: // Entry type
			// Appointments add the category text only when priority is at most 6. For example,
			// priority 2 gives the label plus element 2 of AppointmentCategoryText, while priority
			// 9 gives the label alone.
			if (ja.tableRefType == 1) // Appointment
				return new com.uvc.ui.table.CellValue(module.localeBundle.getString("Appointment/Event") + ((ja.priority <= 6) ? (" " + ResourceLoader.getStringArray("AppointmentCategoryText")[ja.priority]) : ""), calendarIcon, null);
			else if (ja.tableRefType == 2) // ToDo
				return new com.uvc.ui.table.CellValue(module.localeBundle.getString("Task"), todoIcon, null);
			else if (ja.tableRefType == 100) // Email
				return new com.uvc.ui.table.CellValue(module.localeBundle.getString("Email"), inboxIcon, null);
			else
				return new com.uvc.ui.table.CellValue(module.localeBundle.getString("Note"), noteIcon, null);
		case 1: // Subject
			return ja.toString();
		case 2: // Due date+time
			if (ja.tableRefType == 1) // Appointment
				return ja.startDate;
			// Tasks and other entries show the due date, and fall back to the start date when
			// there is none.
			return ((d = ja.dueDate) != null) ? d : ja.startDate;
		case 3: // Status
			// Appointment status text is indexed by bits 8 to 10 of activityStatus. For example,
			// 0x0300 shifts to 3 and masks to index 3, and the unmasked shifted value becomes the
			// cell's third argument.
			if (ja.tableRefType == 1) // Appointment
				return new com.uvc.ui.table.CellValue(ResourceLoader.getStringArray("AppointmentStatusText")[(ja.activityStatus >> 8) & 0x07], null, (ja.activityStatus >> 8));
			else if (ja.tableRefType == 2) { // ToDo
				com.uvc.ui.table.CellDecoration imageCell = new com.uvc.ui.table.CellDecoration(null, null);
				// A task whose status is not 1 and whose due date is before now gets the attention
				// icon. Status 1 gets the ok icon, and any other task gets no icon.
				if (ja.activityStatus != 1 && ja.dueDate != null && ja.dueDate.compareTo(Calendar.getInstance().getTime()) < 0) // ToDo overdue?
					imageCell.icon = module.attentionIcon;
				else if (ja.activityStatus == 1) // Completed ToDo
					imageCell.icon = module.okIcon;
				// A status at or beyond the length of the TaskStatusText array shows element 0
				// with value 0 instead of indexing past the end.
				if (ja.activityStatus < ResourceLoader.getStringArray("TaskStatusText").length)
					return new com.uvc.ui.table.CellValue(ResourceLoader.getStringArray("TaskStatusText")[ja.activityStatus], imageCell, ja.activityStatus);
				else
					return new com.uvc.ui.table.CellValue(ResourceLoader.getStringArray("TaskStatusText")[0], imageCell, 0);
			}
			else { // Emails have no status
				if (ja.tableRefType == 100)
					return new com.uvc.ui.table.CellValue("", null, null);
				else if (ja.activityStatus < ResourceLoader.getStringArray("NoteStatusText").length)
					return new com.uvc.ui.table.CellValue(ResourceLoader.getStringArray("NoteStatusText")[ja.activityStatus], null, ja.activityStatus);
				else
					return new com.uvc.ui.table.CellValue("", null, null);
			}
		case 4: // Owner
			// The owner column shows notes, with the formatted assignee appended in parentheses
			// when the assignee is non-empty.
			text = ja.notes;
			if (ja.assignee != null && ja.assignee.length() > 0)			
				text += " (" + DisplayText.format(ja.assignee) + ")";
			return text;
		case 5: // Attachment list
			return ((ja.flags & 0x1000) > 0) ? attachmentCell : blankCell;	// Check if there are attachments 
		}
		return "";
	}
	
	/**
	 * Returns the trimmed text, or null when the text is null, empty after trimming, or rejected
	 * by TextValidator. EmailJournalLoader binds these values as query parameters.
	 */
	String validateText(String text) {
		if (text == null)
			return null;
		text = text.trim();
		if (text.length() == 0 || !com.uvc.validation.TextValidator.getInstance().isValid(text))
			return null;
		return text;
	}
	
	/**
	 * Returns the first row, in table order, that is an appointment with bit 0x10 set in
	 * activityStatus, or null if there is none.
	 */
	JournalActivity findPendingAppointment() {
		JournalActivity selectedAppointment = null;
		
		for (Object o: getTableArrayList()) {
			JournalActivity ac = (JournalActivity) o;
			// Entry is appointment and status flag 0x10 is set
			if (ac.tableRefType == 1 && (ac.activityStatus & 0x10) > 0) {
				selectedAppointment = ac;
				break;
			}
		}
		return selectedAppointment;
	}
	
	@Override
	public int getRowCount() {
		// Counts the rows set on the table, not journalEntries, so a filtered list gives the
		// filtered count.
		return (getTableArrayList() == null) ? 0 : getTableArrayList().size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int column) {
		return columns[column].toString();
	}
	
	@Override
	public Class getColumnClass(int columnIndex) {
		if (columnIndex == 2)	// 'Date' column
			return Date.class;
		else if (columnIndex == 0 || columnIndex == 3 || columnIndex == 5)	// 'Type', 'Status' or attachment column
			return com.uvc.ui.table.CellValue.class;
		return String.class;
	}

	/**
	 * With refresh false, both queries are skipped and the cached journalEntries is used. Filter 0
	 * returns that list itself, while filters 1 and 2 build a new list.
	 */
	List getEntries(int filter, boolean refresh) {
		String subject;
		JournalActivity ja;
		Calendar c = null;
		
		if (refresh) {
			Date startDate, dueDate;
			RemoteProcedureInterface rp;
			ArrayList entries = new ArrayList(), 
				emailEntries = new ArrayList();
			com.uvc.CompletionLatch lock = new com.uvc.CompletionLatch();
			int i = 0, entryID, contactID, senderCode, itemID, parentItemID, flags;
			short activityType, isGroup, priority, status;
			String notes;
			UserInfoData ui;
			 
			// Started before the main query so that both database reads run at the same time.
			module.application.getThreadPool().invokeInBackground(new EmailJournalLoader(this, emailEntries, lock));
			rp = module.globalPool.getRemoteProcedure("GV_SelectContactJournalActivities_550", 3, null);
			rp.setParamValue(i++, isGroup = 0);
			rp.setParamValue(i++, contactID = module.contactId);
			// Three parameters: a zero group flag, the contact id, and the user id, or the pool's
			// user code when userId is 0.
			rp.setParamValue(i++, senderCode = (module.userId == 0) ? module.globalPool.getUserIDCode() : module.userId);
			try {
				rp.executeQuery(false);
				while (rp.moveNext()) {
					// A failure on one row is logged and skipped, so the other rows still load.
					try {
						i = 0;
						entryID = rp.getLong(i++);
						activityType = rp.getShort(i++);
						isGroup = rp.getShort(i++);
						contactID = rp.getLong(i++);
						subject = rp.getString(i++);
						startDate = rp.getDate(i++);
						status = rp.getShort(i++);
						itemID = rp.getLong(i++);
						parentItemID = rp.getLong(i++);
						dueDate = rp.getDate(i++);
						priority = rp.getShort(i++);
						notes = rp.getString(i++);
						flags = rp.getLong(i++);
						ui = module.application.getMessengerModule().getUserInfoDataFromCode(itemID, null);
						entries.add(new JournalActivity(module, entryID, contactID, itemID, parentItemID, activityType, isGroup, subject, startDate, status, dueDate, (ui == null) ? "" : ui.getFullName(), priority, notes, flags));
					} catch (Throwable t) {
						UVCLogger.log(t, "SelectContactJournalActivities: " + t, false);
					}
				}
			} finally {
				rp.close();
			}
			// Blocks on the latch that the loader releases in its finally block, passing the limit
			// 45000, before the email list is read.
			lock.await(45000);
			// Email entries are appended after the journal entries, and the combined list becomes
			// the new cache.
			entries.addAll(emailEntries);
			journalEntries = entries;
		}
		if (filter == 0)
			return journalEntries;

		int i;
		// Refilter
		c = Calendar.getInstance();
		ArrayList newList = new ArrayList();
		for (i = 0; i < journalEntries.size(); i++) {
			ja = (JournalActivity) journalEntries.get(i);
			// Filter 1 keeps appointments starting after now, tasks whose status is neither 1 nor
			// 3, and notes whose status is neither 3 nor 5. Filter 2 keeps appointments starting
			// before now, tasks with status 1, and notes with status 3. Emails (type 100) and an
			// appointment starting exactly now match neither filter.
			if (ja.tableRefType == 1) {	// Appointment
				if (filter == 1 && ja.startDate.after(c.getTime()))
					newList.add(ja);
				else if (filter == 2 && ja.startDate.before(c.getTime()))
					newList.add(ja);
			}
			else if (ja.tableRefType == 2) {	// Task
				if (ja.activityStatus == 1 && filter == 2)	// Completed task
					newList.add(ja);
				else if (ja.activityStatus != 1 && ja.activityStatus != 3 && filter == 1) // Not completed task
					newList.add(ja);
			}
			else if (ja.tableRefType != 100) { // Activity notes
				if (ja.activityStatus == 3 && filter == 2)
					newList.add(ja);
				else if (ja.activityStatus != 3 && ja.activityStatus != 5 && filter == 1)
					newList.add(ja);					
			}
		}
		return newList;
	}

	/**
	 * The index refers to the table's current row list, which may be filtered.
	 */
	JournalActivity getEntry(int index) {
		return (JournalActivity) getTableArrayList().get(index);
	}
}
