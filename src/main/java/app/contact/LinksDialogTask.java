/*
 * Saves a ContactLinksDialog's link panels in the background. Then, on the Swing thread, it hides
 * the progress overlay, marks the last operation as not undoable, sends a realtime notification,
 * refreshes the module view and closes the dialog.
 */
package app.contact;

import com.uvc.core.RefreshScreenInterface;

import javax.swing.JComponent;

class LinksDialogTask implements com.uvc.ui.SwingTask {
	
	final JComponent dialog;
	final ContactLinksDialog parent;
	
	LinksDialogTask(ContactLinksDialog parent, JComponent dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
	public void run() {
		if (parent.groupLinks != null)
			parent.groupLinks.saveLinks();
		
		parent.contactLinks.saveLinks();	
	}
	
	public void runSwingUpdate() {
		dialog.setVisible(false);
		parent.application.getUndoManager().setLastOperationNotUndoableEdit();
		parent.view.sendRealtimeNotification(4, 0, parent.userCode);
		parent.view.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
		parent.closeDialog();
	}

}
