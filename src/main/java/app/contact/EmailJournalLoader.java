/*
 * Runs on a background thread to read a contact's email journal entries through a stored
 * procedure. It appends them as JournalActivity rows to a list shared with
 * JournalTableModel.getEntries. That method starts the loader, runs its own query at the same
 * time, then waits on the shared latch before merging this list. The latch release in finally is
 * therefore what lets getEntries go on.
 */
package app.contact;

import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.utils.TimeZoneUtils;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

// Thread that loads journal items from mailbox
class EmailJournalLoader implements Runnable {
	final ArrayList results;
	final com.uvc.CompletionLatch latch;
	final JournalTableModel owner;
	
	EmailJournalLoader(JournalTableModel owner, ArrayList results, com.uvc.CompletionLatch latch) {
		this.owner = owner;
		this.results = results;
		this.latch = latch;
	}
	
	public void run() {
		// Load mail messages from storage
		String subject;
		short activityType, isGroup, status;
		int i = 0, itemID, contactID, flags, id;
		// Six parameters are bound in order: a zero group flag, the contact id, then the surname,
		// code and description, each trimmed and validated (null when blank or invalid). The last
		// is the user id, falling back to the pool's user code when userId is 0.
		RemoteProcedureInterface rp = owner.module.globalPool.getRemoteProcedure("GV_SelectContactEmailJournalActivities_560", 6, null);
		rp.setParamValue(i++, (short) 0);	// IsGroup
		rp.setParamValue(i++, contactID = owner.module.contactId);

		rp.setParamValue(i++, owner.validateText(owner.module.contactSurname));
		rp.setParamValue(i++, owner.validateText(owner.module.contactCode));
		rp.setParamValue(i++, owner.validateText(owner.module.contactDescription));
		rp.setParamValue(i++, (owner.module.userId == 0) ? owner.module.globalPool.getUserIDCode() : owner.module.userId);
		try {
			rp.executeQuery(false);

			while (rp.moveNext()) {
				try {
					// Columns are read by position in a fixed order. A failure on one row is
					// logged and that row skipped, so the remaining rows still load.
					i = 0;
					id = rp.getLong(i++);
					activityType = rp.getShort(i++);
					isGroup = rp.getShort(i++);
					contactID = rp.getLong(i++);
					subject = rp.getString(i++);
					Date date = rp.getDate(i++);
					status = rp.getShort(i++);
					itemID = rp.getLong(i++);
					int tableRefID = rp.getLong(i++);
					flags = rp.getLong(i++);
					GregorianCalendar calendar = new GregorianCalendar();
					if ((flags & 0x2000) > 0) {	// Date is stored in GMT, convert it to local time
						calendar.setTime(date);
						// Adds the offset in minutes that TimeZoneUtils gives between the default
						// zone and GMT at that instant, turning the stored GMT time into local
						// time.
						calendar.add(GregorianCalendar.MINUTE, TimeZoneUtils.getTimeZoneOffset(TimeZone.getDefault().getID(), "GMT", calendar));
						date = calendar.getTime();
					}
					UserInfoData senderUser = owner.module.application.getMessengerModule().getUserInfoDataFromCode(itemID, null);
					results.add(new JournalActivity(owner.module, id, contactID, itemID, tableRefID, activityType, isGroup, subject, date, status, null, (senderUser == null) ? "" : senderUser.getFullName(), (short) 0, null, flags));
				} catch (Throwable t) {
					UVCLogger.log(t, "GV_SelectContactEmailJournalActivities_560: " + t, false);
				}
			}
		} finally {
			rp.close();
			// Released after the read loop, or when it fails, so getEntries merges complete
			// results and never waits on a loader that has stopped.
			latch.release();
		}
	}
}
