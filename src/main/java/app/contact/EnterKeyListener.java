/*
 * Key listener that applies the search text when Enter is pressed in the search panel's component,
 * consuming that key event.
 */
package app.contact;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {
	final ContactModulePanel dialog;
	
	EnterKeyListener(ContactModulePanel aDialog) {
		dialog = aDialog;
	}
	
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (e.getSource() == dialog.searchDialogPanel.getComponent()) {
			if (keyCode == KeyEvent.VK_ENTER) {
				dialog.applySearchText(false);
				e.consume();
			}
		}
	}
}
