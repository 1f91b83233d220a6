/*
 * Copies the given contacts to another user's list with a record type. run copies each non-null
 * item in turn, keeps the copy in results and sets the slot to null when copyContact reports
 * failure. runSwingUpdate must follow run, since it reads results. It marks the last undo
 * operation as not undoable, sends a realtime notification for the destination user and resets the
 * cursor. It then applies every copy with a non-zero code and refreshes the screen.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.gui.BackgroundTask;

class ItemBatchTask implements BackgroundTask {
   private ContactInfoDetails[] results;
   final ContactInfoDetails[] items;
   final int destinationUserCode;
   final int recordType;
   final ContactModulePanel panel;

   ItemBatchTask(ContactModulePanel panel, ContactInfoDetails[] items, int destinationUserCode, int recordType) {
      this.panel = panel;
      this.items = items;
      this.destinationUserCode = destinationUserCode;
      this.recordType = recordType;
      this.results = new ContactInfoDetails[items.length];
   }

   public void run() {
      for(int i = 0; i < this.items.length; ++i) {
         if (this.items[i] != null) {
            // Each copy starts as a fresh ContactInfoDetails made from the item and its code, so
            // the item itself is never changed by copyContact.
            this.results[i] = new ContactInfoDetails(this.items[i], this.items[i].getCode(), this.panel.nameDisplayMode);
            if (!ContactDataQuery.copyContact(this.panel.globalPool, this.results[i], this.destinationUserCode, this.recordType)) {
               this.results[i] = null;
            }
         }
      }

   }

   public void runSwingUpdate() {
      this.panel.moduleContext.getUndoManager().setLastOperationNotUndoableEdit();
      this.panel.sendRealtimeNotification(4, 0, this.destinationUserCode);
      this.panel.setCursor(null);

      for(int i = 0; i < this.items.length; ++i) {
         // A copy is applied only when its code is non-zero; a failed copy is null and is skipped.
         if (this.results[i] != null && this.results[i].getCode() != 0) {
            this.panel.applyContactChange(this.results[i], true, null, false, false);
         }
      }

      this.panel.refreshScreen(RefreshType.NORMAL, null);
   }
}
