package app.contact;

import com.uvc.gui.BackgroundTask;

class ListRefreshTask implements BackgroundTask {
	final ContactModulePanel owner;
	
	ListRefreshTask(ContactModulePanel aOwner) {
		this.owner = aOwner;
	}

	// Loads the category and contact lists off the Swing thread.
	public void run() {
		owner.updateCategoryAndContactList(true);
	}
	
	@Override
	public void runSwingUpdate() {
		owner.runOnEventThread(true, true, null);
		
		if (owner.contactsChanged) {
			owner.refreshCategoryModel();
		}
		// The flag is cleared after every refresh, even when the category model was not rebuilt.
		owner.contactsChanged = false;
	}

}
