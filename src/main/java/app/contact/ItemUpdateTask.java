/*
 * Moves contacts between two lists, or changes their type within one list when fromIndex equals
 * toIndex. run calls moveContact for each item with a non-zero code, leaves a null in results on
 * failure, and sets changed once any call succeeds. runSwingUpdate reads those results, so it must
 * come after run. It always resets the cursor, but does nothing else unless something moved.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.gui.BackgroundTask;
import com.uvc.services.WindowInterface;

class ItemUpdateTask implements BackgroundTask {
   private boolean changed;
   private ContactInfoDetails[] results;
   final ContactInfoDetails[] items;
   final int fromIndex;
   final int toIndex;
   final int value;
   final ContactModulePanel panel;

   ItemUpdateTask(ContactModulePanel panel, ContactInfoDetails[] items, int fromIndex, int toIndex, int value) {
      this.panel = panel;
      this.items = items;
      this.fromIndex = fromIndex;
      this.toIndex = toIndex;
      this.value = value;
      this.changed = false;
      this.results = new ContactInfoDetails[items.length];
   }

   public void run() {
      for(int i = 0; i < this.items.length; ++i) {
         if (this.items[i] != null && this.items[i].getCode() != 0) {
            this.results[i] = new ContactInfoDetails(this.items[i], this.items[i].getCode(), this.panel.nameDisplayMode);
            // The second argument is 1 when the source and target lists are the same and 0
            // otherwise. value and the final true are passed unchanged.
            boolean moved = ContactDataQuery.moveContact(this.panel.globalPool, this.fromIndex == this.toIndex ? 1 : 0, this.items[i].getCode(), this.items[i].getUserCode(), this.toIndex, this.value, true);
            if (!moved) {
               this.results[i] = null;
            } else {
               this.changed = true;
            }
         }
      }

   }

   public void runSwingUpdate() {
      this.panel.setCursor(null);
      if (this.changed) {
         this.panel.moduleContext.getUndoManager().setLastOperationNotUndoableEdit();
         // A move between lists notifies both lists; a change within one list notifies it only
         // once.
         this.panel.sendRealtimeNotification(4, 0, this.fromIndex);
         if (this.fromIndex != this.toIndex) {
            this.panel.sendRealtimeNotification(4, 0, this.toIndex);
         }

         for(int i = 0; i < this.results.length; ++i) {
            if (this.results[i] != null) {
               // Within one list, the original item is updated in place: it takes the new type, is
               // flagged preferred and is reapplied. Across lists, the item is removed from the
               // panel and any open window for it is closed. results serves only to show which
               // items succeeded.
               if (this.fromIndex == this.toIndex) {
                  this.items[i].setContactType(this.value);
                  this.items[i].setPreferred(true);
                  this.panel.applyContactChange(this.items[i], false, null, false, false);
               } else {
                  this.panel.removeContact(this.items[i]);
                  ContactInfoDetails entry = this.items[i];
                  WindowInterface window = this.panel.findContactWindow(entry.getCode());
                  if (window != null) {
                     window.doClose(false);
                  }
               }
            }
         }

         this.panel.refreshScreen(RefreshType.NORMAL, null);
      }
   }
}
