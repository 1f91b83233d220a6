/*
 * Runs the link query straight into the entry's link list, then signals linksSignal whether or not
 * the query succeeded.
 */
package app.contact;

import com.uvc.SyncSignal;

class LinkLoadTask implements Runnable {
   final CachedContact entry;
   final SyncSignal linksSignal;
   final ContactDataCache cache;

   LinkLoadTask(ContactDataCache cache, CachedContact entry, SyncSignal linksSignal) {
      this.cache = cache;
      this.entry = entry;
      this.linksSignal = linksSignal;
   }

   public void run() {
      ContactDataCache.loadLinksFor(this.cache, this.entry.getLinks(), this.entry.getUserCode());
      this.linksSignal.signal();
   }
}
