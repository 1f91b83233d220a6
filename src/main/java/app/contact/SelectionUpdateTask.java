/*
 * Applies a follow-up choice from a selection dialog to one contact, but only when the dialog was
 * accepted. It marks the last undo operation as not undoable, sets the item's priority to the
 * chosen value and applies the change. If a window for that contact is open, its detail panel also
 * receives the chosen value, item and date.
 */
package app.contact;

import com.uvc.services.WindowInterface;
import model.SelectionResult;

class SelectionUpdateTask implements Runnable {
   final SelectionResult result;
   final ContactInfoDetails item;
   final ContactModulePanel panel;

   SelectionUpdateTask(ContactModulePanel panel, SelectionResult result, ContactInfoDetails item) {
      this.panel = panel;
      this.result = result;
      this.item = item;
   }

   public void run() {
      if (this.result.isAccepted()) {
         this.panel.moduleContext.getUndoManager().setLastOperationNotUndoableEdit();
         this.item.setPriority(this.result.getSelectedValue());
         this.panel.applyContactChange(this.item, false, null, true, true);
         WindowInterface window = this.panel.findContactWindow(this.item.getCode());
         if (window != null) {
            ((ContactDetailPanel)window.getDetailPanel()).setFollowUp(this.result.getSelectedValue(), this.result.getSelectedItem(), this.result.getSelectedDate());
         }

      }
   }
}
