/*
 * Runs a contact ID search for a group, text and limit, appends each returned ID to the caller's
 * list, then calls the callback once the list is filled.
 */
package app.contact;

import com.uvc.database.ResultSetInterface;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;

import app.contacts.ContactDataQuery;

class SearchContactIdsTask implements Runnable {
	final ContactModulePanel owner;
	final int groupId;
	final boolean groupOnly;
	final int limit;
	final String searchText;
	final ArrayList results;
	final com.uvc.Callback callback;
	
	SearchContactIdsTask(ContactModulePanel aOwner, int aGroupId, 
			boolean aGroupOnly, int aLimit, String aSearchText,
			ArrayList aResults, com.uvc.Callback aCallback) {
		this.owner = aOwner;
		this.groupId = aGroupId;
		this.groupOnly = aGroupOnly;
		this.limit = aLimit;
		this.searchText = aSearchText;

		this.results = aResults;
		this.callback = aCallback;
	}

	public void run() {
		ResultSetInterface rsi = new ContactDataQuery(5,
				groupId, groupOnly ? 1 : 0, limit, searchText, owner.moduleContext).execute();
		if (rsi != null) {
			while (rsi.moveNext()) {
				try {
					// A row whose ID cannot be read is logged and skipped, so the loop continues.
					int contactId = (int)rsi.getLong(0);
					results.add(contactId);
				} catch (Throwable psExp) {
					UVCLogger.log(psExp, "SearchUserContactAddresses: " + psExp, false);
				}
			}
			rsi.close();
		}
		// Runs even when the query returns null, then with no IDs added.
		callback.done();
	}
}
