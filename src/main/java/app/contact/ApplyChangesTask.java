/*
 * Runnable that passes the stored contacts and flags to the owner's list panel, then clears the
 * owner's cursor if clearCursor was requested.
 */
package app.contact;

import java.util.List;

class ApplyChangesTask implements Runnable {
	final boolean clearCursor;
	final boolean force;
	final List contacts;
	final ContactModulePanel owner;
	
	ApplyChangesTask(ContactModulePanel aOwner, boolean aClearCursor, boolean aForce, List aContacts) {
		this.owner = aOwner;
		this.clearCursor = aClearCursor;
		this.force = aForce;
		this.contacts = aContacts;
	}

	public void run() {
		owner.contactListPanel.updateResults(clearCursor, force, contacts);

		if (clearCursor)
			owner.setCursor(null);
	}

}
