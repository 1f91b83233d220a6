/*
 * Runs the contact-record query for one user into a shared list, then signals the semaphore the
 * loader waits on. The signal is sent whatever the query returns, so the waiter cannot tell
 * failure from no rows.
 */
package app.contact;

import com.uvc.SyncSignal;

import java.util.ArrayList;

class ItemLoadTask implements Runnable {
   final ArrayList list;
   final CachedContact entry;
   final boolean canAccess;
   final SyncSignal semaphore;
   final ContactDataCache cache;

   ItemLoadTask(ContactDataCache cache, ArrayList list, CachedContact entry, boolean canAccess, SyncSignal semaphore) {
      this.cache = cache;
      this.list = list;
      this.entry = entry;
      this.canAccess = canAccess;
      this.semaphore = semaphore;
   }

   public void run() {
      ContactDataCache.loadRecordsFor(this.cache, this.list, this.entry.getUserCode(), this.canAccess ? 1 : 0);
      this.semaphore.signal();
   }
}
