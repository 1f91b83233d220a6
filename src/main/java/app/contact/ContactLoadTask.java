package app.contact;

import com.uvc.data.UserInfoData;

import java.util.ArrayList;

/**
 * Loads one missing contact. The entries array always holds exactly one element.
 */
class ContactLoadTask implements Runnable {
   final ContactModulePanel view;
   final CachedContact[] entries;
   final UserInfoData[] userData;
   final boolean forceReload;
   final ArrayList missingList;
   final CachedContact[] allEntries;
   final ContactDataCache cache;

   ContactLoadTask(ContactDataCache cache, ContactModulePanel view, CachedContact[] entries, UserInfoData[] userData, boolean forceReload, ArrayList missingList, CachedContact[] allEntries) {
      this.cache = cache;
      this.view = view;
      this.entries = entries;
      this.userData = userData;
      this.forceReload = forceReload;
      this.missingList = missingList;
      this.allEntries = allEntries;
   }

   public void run() {
      if (!ContactDataCache.loadEntryFor(this.cache, this.view, this.entries[0], this.userData, this.forceReload)) {
         // A failed entry is removed so it is not cached. The tasks share the list, so one
         // removes at a time.
         synchronized(this.missingList) {
            this.missingList.remove(this.entries[0]);
         }
      }

      // The last finished load releases the waiting reader
      synchronized(this.cache.responseSignal) {
         // Every task counts, success or not; otherwise the waiting reader would sit until the
         // timeout.
         ++this.cache.pendingLoads;
         if (this.cache.pendingLoads == this.allEntries.length) {
            this.cache.responseSignal.signal();
         }

      }
   }
}
