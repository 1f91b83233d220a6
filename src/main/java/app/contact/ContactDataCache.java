/*
 * Keeps each user's contact items and group links in memory behind soft references, and loads
 * users that are missing from the database on pool threads. getContactData starts one
 * ContactLoadTask per missing user and blocks on responseSignal for up to a minute until the last
 * task signals. It then registers the new entries and copies items and links into the caller's
 * lists. Each load reads items with optional progress reporting, while ItemLoadTask and
 * LinkLoadTask fetch records and links in parallel; the records are then merged into items by
 * code. Other methods edit, prune or refresh cached entries.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.SyncSignal;
import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.MessageDialog;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import shared.ContactBookConfig;
import model.ContactGroupLink;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ContactDataCache {
   private GlobalPoolInterface globalPool;
   private AbstractApplication application;
   private ContactBookConfig callback;
   /**
    * Each element is a SoftReference to a CachedContact; references the collector has cleared are
    * removed by whichever scan meets them.
    */
   private ArrayList cacheEntries = new ArrayList();
   /**
    * Cleared while a batch of loads is running; the ContactLoadTask that finishes last signals it.
    */
   final SyncSignal responseSignal = new SyncSignal();
   /**
    * Counts loads finished in the current batch; tasks increment it under the responseSignal lock
    * and compare it with the batch size.
    */
   int pendingLoads;
   private static final int WAIT_TIMEOUT_MS = 60000;

   public ContactDataCache(AbstractApplication application, ContactBookConfig callback) {
      this.application = application;
      this.callback = callback;
      this.globalPool = application.getGlobalPool();
   }

   public void reset() {
   }

   /**
    * Returns the first live entry for the user, or null, and prunes cleared references on the way.
    * Only entries registered by cacheLoadedEntries can be found, so entries still loading are
    * invisible here.
    */
   private CachedContact findCachedEntry(int userCode) {
      Iterator it = this.cacheEntries.iterator();

      while(it.hasNext()) {
         CachedContact cachedContact = (CachedContact)((SoftReference)it.next()).get();
         if (cachedContact == null) {
            it.remove();
         } else if (cachedContact.matchesUserCode(userCode)) {
            return cachedContact;
         }
      }

      return null;
   }

   /**
    * Adds already-cached users to loadedList and creates a fresh entry for each missing user. It
    * returns the missing list, which failed tasks shrink. Example: for users 5, 7 and 9 with 7
    * cached, loadedList gets 7 and two tasks load 5 and 9; the second to finish sees a count of 2
    * and signals.
    */
   private ArrayList loadMissingContacts(UserInfoData[] usableData, ContactModulePanel view, boolean forceReload, ArrayList loadedList) {
      // Signaled first, so the later wait returns at once when nothing is missing.
      this.responseSignal.setSignaled(true);
      ArrayList missingList = new ArrayList();

      for(int i = 0; i < usableData.length; ++i) {
         CachedContact entry = this.findCachedEntry(usableData[i].getUserCode());
         if (entry == null) {
            missingList.add(new CachedContact(usableData[i].getUserCode()));
         } else {
            loadedList.add(entry);
         }
      }

      if (missingList.size() > 0) {
         // Cleared before any task starts, so only the final task's signal releases the waiter.
         this.responseSignal.setSignaled(false);
         CachedContact[] missingData = new CachedContact[missingList.size()];
         missingList.toArray(missingData);
         // Reset before launching because the tasks increment it.
         this.pendingLoads = 0;

         for(int i = 0; i < missingData.length; ++i) {
            // Each task gets its own one-entry array plus the shared list and full array;
            // forceReload becomes displayProgressDialog in loadContactEntry.
            this.application.getThreadPool().invokeInBackground(new ContactLoadTask(this, view, new CachedContact[]{missingData[i]}, usableData, forceReload, missingList, missingData));
         }
      }

      return missingList;
   }

   /**
    * Registers entries still flagged as loading and marks them loaded. Entries that were already
    * cached are not flagged, so they are never added twice.
    */
   private void cacheLoadedEntries(ArrayList loadedList) {
      Iterator it = loadedList.iterator();

      while(it.hasNext()) {
         CachedContact entry = (CachedContact)it.next();
         if (entry.isLoading()) {
            entry.markLoaded();
            this.cacheEntries.add(new SoftReference(entry));
         }
      }

   }

   /**
    * Synchronized, so only one batch at a time uses responseSignal and pendingLoads. The lists are
    * appended to, not cleared, and either may be null.
    */
   synchronized void getContactData(UserInfoData[] usableData, ContactModulePanel view, ArrayList contactList, ArrayList contactLinks, boolean forceReload) {
      // The returned list holds the newly loaded entries; the cached hits go into the discarded
      // argument list and are found again below.
      ArrayList loadedList = this.loadMissingContacts(usableData, view, forceReload, new ArrayList());
      this.waitForResponse(true);
      this.cacheLoadedEntries(loadedList);

      // Output follows the order of usableData. A user whose load failed has no registered entry
      // and contributes nothing.
      for(int i = 0; i < usableData.length; ++i) {
         CachedContact entry = this.findCachedEntry(usableData[i].getUserCode());
         if (entry != null) {
            if (contactList != null) {
               contactList.addAll(entry.getItems());
            }

            if (contactLinks != null) {
               contactLinks.addAll(entry.getLinks());
            }
         }
      }

   }

   /**
    * Passing false counts as success without waiting. A timeout shows a warning dialog and returns
    * false.
    */
   private boolean waitForResponse(boolean shouldWait) {
      boolean ok = true;
      if (shouldWait) {
         ok = this.responseSignal.waitFor(WAIT_TIMEOUT_MS);
      }

      if (!ok) {
         new MessageDialog(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Failed_to_receive_response_from_server"), "ContactDataCache waitOnRead failed", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.WARNING_MESSAGE);
      }

      return ok;
   }

   /**
    * Returns false if the user is not cached or if a link with the same contact and group codes
    * exists; unlike removal, the duplicate check runs in one direction only.
    */
   boolean addContactLink(ContactGroupLink contactLink, int userCode) {
      CachedContact contactEntry = this.findCachedEntry(userCode);
      if (contactEntry == null) {
         return false;
      } else {
         ArrayList contactList = contactEntry.getLinks();
         Iterator it = contactList.iterator();

         while(it.hasNext()) {
            ContactGroupLink link = (ContactGroupLink)it.next();
            if (link.contactCode == contactLink.contactCode && link.groupCode == contactLink.groupCode) {
               return false;
            }
         }

         contactList.add(contactLink);
         return true;
      }
   }

   /**
    * Removes only the first match. Example: a stored link with contact 4 and group 9 matches
    * arguments (4, 9) or (9, 4).
    */
   boolean removeContactLink(int linkId, int groupId, int userCode) {
      CachedContact contactEntry = this.findCachedEntry(userCode);
      if (contactEntry == null) {
         return false;
      } else {
         ArrayList contactList = contactEntry.getLinks();
         Iterator i = contactList.iterator();

         // A link matches in either direction
         while(i.hasNext()) {
            ContactGroupLink link = (ContactGroupLink)i.next();
            if (link.contactCode == linkId && link.groupCode == groupId || link.contactCode == groupId && link.groupCode == linkId) {
               i.remove();
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Unless ignoreRemove is set, any existing item with the same code is removed and returned, so
    * the add acts as a replacement. Returns null without adding when the user is not cached. The
    * list is re-sorted after every add.
    */
   synchronized ContactInfoDetails addItem(ContactInfoDetails item, boolean ignoreRemove) {
      CachedContact contactEntry = this.findCachedEntry(item.getUserCode());
      if (contactEntry == null) {
         return null;
      } else {
         ContactInfoDetails removedItem = null;
         if (!ignoreRemove) {
            removedItem = this.removeItem(item);
         }

         contactEntry.getItems().add(item);
         Collections.sort(contactEntry.getItems());
         return removedItem;
      }
   }

   /**
    * Removes the first item whose code matches. Returns it, or null when the user is not cached or
    * no item matches.
    */
   synchronized ContactInfoDetails removeItem(ContactInfoDetails item) {
      CachedContact contactEntry = this.findCachedEntry(item.getUserCode());
      if (contactEntry == null) {
         return null;
      } else {
         ArrayList items = contactEntry.getItems();
         Iterator i = items.iterator();

         ContactInfoDetails currentItem;
         do {
            if (!i.hasNext()) {
               return null;
            }

            currentItem = (ContactInfoDetails)i.next();
         } while(currentItem.getCode() != item.getCode());

         i.remove();
         return currentItem;
      }
   }

   /**
    * Drops every cached user absent from usableData, calling markTablesDirty for each one.
    * Example: with users 5 and 7 cached and usableData holding only 5, user 7 is dropped.
    */
   synchronized void removeStaleEntries(UserInfoData[] usableData) {
      Iterator it = this.cacheEntries.iterator();

      while(it.hasNext()) {
         CachedContact cachedContact = (CachedContact)((SoftReference)it.next()).get();
         if (cachedContact == null) {
            it.remove();
         } else {
            int userCode = cachedContact.getUserCode();
            boolean found = false;

            for(int i = 0; i < usableData.length; ++i) {
               if (usableData[i].getUserCode() == userCode) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               ContactDataQuery.markTablesDirty(this.globalPool, userCode);
               it.remove();
            }
         }
      }
   }

   /**
    * markTablesDirty runs even when the user is not cached. Every live entry with the code is
    * removed, duplicates included, and the result says whether any was removed.
    */
   synchronized boolean removeEntry(int userCode) {
      ContactDataQuery.markTablesDirty(this.globalPool, userCode);
      boolean removed = false;
      Iterator it = this.cacheEntries.iterator();

      while(it.hasNext()) {
         CachedContact cachedContact = (CachedContact)((SoftReference)it.next()).get();
         if (cachedContact == null) {
            it.remove();
         } else if (cachedContact.getUserCode() == userCode) {
            it.remove();
            removed = true;
         }
      }

      return removed;
   }

   /**
    * Returns a snapshot of live user codes; cleared references are skipped but not pruned.
    */
   synchronized Integer[] getCachedUserCodes() {
      ArrayList userCodes = new ArrayList(this.cacheEntries.size());
      Iterator it = this.cacheEntries.iterator();

      while(it.hasNext()) {
         SoftReference softRef = (SoftReference)it.next();
         CachedContact cachedContact = (CachedContact)softRef.get();
         if (cachedContact != null) {
            userCodes.add(Integer.valueOf(cachedContact.getUserCode()));
         }
      }

      return (Integer[])userCodes.toArray(new Integer[userCodes.size()]);
   }

   /**
    * Each item's name is refreshed, and then its list is re-sorted so the order reflects the
    * refreshed items.
    */
   synchronized void refreshItemStatus(int userId) {
      Iterator it = this.cacheEntries.iterator();

      while(it.hasNext()) {
         CachedContact cachedContact = (CachedContact)((SoftReference)it.next()).get();
         if (cachedContact == null) {
            it.remove();
         } else {
            Iterator itemIt = cachedContact.getItems().iterator();

            while(itemIt.hasNext()) {
               ContactInfoDetails tempItem = (ContactInfoDetails)itemIt.next();
               tempItem.refreshName(userId);
            }

            Collections.sort(cachedContact.getItems());
         }
      }

   }

   private int indexOfUser(UserInfoData[] usableData, int userCode) {
      for(int i = 0; i < usableData.length; ++i) {
         if (usableData[i].getUserCode() == userCode) {
            return i;
         }
      }

      return -1;
   }

   /**
    * True for the logged-in user, or when bit 128 of the access type is set; for example, access
    * type 129 gives 129 & 128 = 128, which is greater than 0.
    */
   private boolean canAccess(UserInfoData usableData) {
      return usableData.getUserCode() == this.globalPool.getUserIDCode() || (usableData.getAccessType() & 128) > 0;
   }

   /**
    * Returns false if the user is not in usableData, the item query fails, or the record wait
    * times out. The result of the link wait does not affect the return value.
    */
   private boolean loadContactEntry(ContactModulePanel view, CachedContact entry, UserInfoData[] usableData, boolean displayProgressDialog) {
      SyncSignal linksSignal = new SyncSignal();
      SyncSignal semaphore = new SyncSignal();
      ArrayList records = new ArrayList();
      int idx = this.indexOfUser(usableData, entry.getUserCode());
      if (idx == -1) {
         return false;
      } else {
         boolean canAccess = this.canAccess(usableData[idx]);
         // Both signals are cleared before their tasks start, so each waitFor blocks until its
         // task signals.
         semaphore.setSignaled(false);
         this.application.getThreadPool().invokeInBackground(new ItemLoadTask(this, records, entry, canAccess, semaphore));
         linksSignal.setSignaled(false);
         this.application.getThreadPool().invokeInBackground(new LinkLoadTask(this, entry, linksSignal));
         ProgressState progressState = null;
         // A null ProgressState turns off progress reporting in loadItemsWithProgress.
         if (displayProgressDialog) {
            progressState = new ProgressState(new SyncSignal());
         }

         // Items load on this thread while records and links load in the background. Because of
         // the short-circuit, the record wait happens only if the item query succeeded.
         if (this.loadItemsWithProgress(view, entry.getItems(), entry.getUserCode(), canAccess ? 1 : 0, progressState) && semaphore.waitFor(WAIT_TIMEOUT_MS)) {
            linksSignal.waitFor(WAIT_TIMEOUT_MS);
            // The merge happens only after ItemLoadTask signals, because that task fills the
            // records list.
            this.applyStoredValues(entry.getItems(), records);
            Collections.sort(entry.getItems());
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Reads TABLE_ADDRESS rows into ContactRecord objects. A null result set returns false, and
    * rows that fail to parse are logged and skipped.
    */
   private boolean loadItemsFromDb(ArrayList itemList, int userCode, int itemsPerRequest) {
      ContactDataQuery dataQuery = new ContactDataQuery(ContactDataQuery.TABLE_ADDRESS, 0, userCode, itemsPerRequest, this.application);
      ResultSetInterface rs = dataQuery.execute();
      if (rs == null) {
         return false;
      } else {
         while(rs.moveNext()) {
            try {
               itemList.add(readContactRow(rs));
            } catch (Throwable e) {
               UVCLogger.log(e, rs.toString() + ": " + e, false);
            }
         }

         rs.close();
         return true;
      }
   }

   /**
    * Reads TABLE_CONTACT rows into ContactInfoDetails. When progressState is set, batches go to
    * the view only when signal() returns true.
    */
   private boolean loadItemsWithProgress(ContactModulePanel view, ArrayList itemList, int userCode, int itemsPerRequest, ProgressState progressState) {
      ContactDataQuery dataQuery = new ContactDataQuery(ContactDataQuery.TABLE_CONTACT, 0, userCode, itemsPerRequest, this.application);
      ResultSetInterface rs = dataQuery.execute();
      if (rs == null) {
         return false;
      } else {
         while(rs.moveNext()) {
            try {
               ContactInfoDetails item = readItem(userCode, view.getNameDisplayMode(), rs);
               itemList.add(item);
               if (progressState != null) {
                  ++progressState.itemCount;
                  // Every 100 rows the rows read since the last report are handed to the view
                  if (progressState.itemCount % 100 == 0 && progressState.signal.signal()) {
                     // The slice is copied into its own list so the view gets a fixed batch while
                     // itemList keeps growing. Example: at itemCount 200 with lastReported 100,
                     // items 100 to 199 are sent.
                     ArrayList targetItemList = new ArrayList(progressState.itemCount - progressState.lastReported);
                     // The list is filled with nulls because Collections.copy needs the
                     // destination's size, not its capacity, to be at least the source's size.
                     targetItemList.addAll(Collections.nCopies(progressState.itemCount - progressState.lastReported, (ContactInfoDetails)null));
                     Collections.copy(targetItemList, itemList.subList(progressState.lastReported, progressState.itemCount));
                     view.runOnEventThread(false, progressState.lastReported == 0, targetItemList);
                     // Rows read after the last multiple of 100 are never reported by this loop.
                     progressState.lastReported = progressState.itemCount;
                  }
               }
            } catch (Throwable e) {
               UVCLogger.log(e, rs.toString() + ": " + e, false);
            }
         }

         rs.close();
         return true;
      }
   }

   /**
    * Reads TABLE_CONTACT_LINKS rows, with columns in the order type, contact, group and link id.
    */
   private boolean loadLinks(ArrayList linkList, int userCode) {
      ContactDataQuery dataQuery = new ContactDataQuery(ContactDataQuery.TABLE_CONTACT_LINKS, 0, userCode, 0, this.application);
      ResultSetInterface rs = dataQuery.execute();
      if (rs == null) {
         return false;
      } else {
         while(rs.moveNext()) {
            try {
               short linkType = rs.getShort(0);
               int contactCode = rs.getLong(1);
               int groupCode = rs.getLong(2);
               int linkId = rs.getLong(3);
               // The constructor takes the link id before the contact and group codes, which is not the
               // column order.
               ContactGroupLink link = new ContactGroupLink(linkType, linkId, contactCode, groupCode);
               linkList.add(link);
            } catch (Throwable e) {
               UVCLogger.log(e, "populateContactLinksInfo: " + e, false);
            }
         }

         rs.close();
         return true;
      }
   }

   /**
    * For each item, every record with the same code adds phone nodes and is removed from the
    * record list so later scans shrink. Example: records A(3), B(3), C(4) with an item of code 3:
    * A is removed and i drops back to 0, then B, now at index 0, matches and is removed, and C
    * stays. Nodes are sorted even when nothing matched.
    */
   void applyStoredValues(ArrayList contactDetailsList, ArrayList contactList) {
      Iterator it = contactDetailsList.iterator();

      while(it.hasNext()) {
         ContactInfoDetails item = (ContactInfoDetails)it.next();

         for(int i = 0; i < contactList.size(); ++i) {
            ContactRecord contact = (ContactRecord)contactList.get(i);
            if (contact.code == item.getCode()) {
               item.addPhoneNodes(contact.recordType, contact.countryCode, contact.phone, contact.phoneExt, contact.phone2, contact.phoneExt2, contact.fax, contact.email, contact.web, contact.phoneTemplate, this.callback.phoneFormat);
               contactList.remove(i);
               --i;
            }
         }

         item.sortNodes();
      }

   }

   /**
    * The column order must match query type 1. phoneExt and phoneExt2 are read non-null so they can
    * be trimmed; countryCode is trimmed only when present.
    */
   static ContactRecord readContactRow(ResultSetInterface rs) {
      int iParam = 0;
      int contactCode = rs.getLong(iParam++);
      short recordType = rs.getShort(iParam++);
      String phone = rs.getString(iParam++);
      String phone2 = rs.getString(iParam++);
      String fax = rs.getString(iParam++);
      String email = rs.getString(iParam++);
      String web = rs.getString(iParam++);
      String phoneExt = rs.getStringNoNull(iParam++);
      String phoneExt2 = rs.getStringNoNull(iParam++);
      short phoneTemplate = rs.getShort(iParam++);
      String countryCode = rs.getString(iParam++);
      phoneExt = phoneExt.trim();
      phoneExt2 = phoneExt2.trim();
      if (countryCode != null) {
         countryCode = countryCode.trim();
      }

      return new ContactRecord(contactCode, recordType, countryCode, phone, phoneExt, phone2, phoneExt2, fax, email, web, phoneTemplate);
   }

   static ContactInfoDetails readItem(int userCode, int nameDisplayMode, ResultSetInterface rs) {
      // Twenty columns are read strictly in order, and columns 2, 4, 8 and 13 are read and thrown
      // away. Dropping one of those reads would shift every later column.
      int iParam = 0;
      int code = rs.getLong(iParam++);
      short level = rs.getShort(iParam++);
      rs.getShort(iParam++);
      String city = rs.getStringNoNull(iParam++);
      rs.getStringNoNull(iParam++);
      String email = rs.getStringNoNull(iParam++);
      String fax = rs.getStringNoNull(iParam++);
      String web = rs.getStringNoNull(iParam++);
      rs.getShort(iParam++);
      short orderIndex = rs.getShort(iParam++);
      boolean hasGroup = rs.getBoolean(iParam++);
      boolean hasTag = rs.getBoolean(iParam++);
      boolean hasRun = rs.getBoolean(iParam++);
      rs.getBoolean(iParam++);
      String linksToKey = rs.getString(iParam++);
      short status = rs.getShort(iParam++);
      Date creationTime = rs.getDate(iParam++);
      String description = rs.getString(iParam++);
      String firstName = rs.getStringNoNull(iParam++);
      String lastName = rs.getStringNoNull(iParam++);
      // The constructor takes lastName before firstName and hasTag, hasRun, hasGroup in a
      // different order from the reads.
      return new ContactInfoDetails(code, userCode, level, city, email, fax, web, lastName, firstName, orderIndex, hasTag, hasRun, hasGroup, linksToKey, status, creationTime, description, nameDisplayMode);
   }

   /**
    * These static wrappers let the task classes call the private loaders.
    */
   static boolean loadEntryFor(ContactDataCache cache, ContactModulePanel view, CachedContact entry, UserInfoData[] usableData, boolean displayProgressDialog) {
      return cache.loadContactEntry(view, entry, usableData, displayProgressDialog);
   }

   static boolean loadRecordsFor(ContactDataCache cache, ArrayList itemList, int userCode, int itemsPerRequest) {
      return cache.loadItemsFromDb(itemList, userCode, itemsPerRequest);
   }

   static boolean loadLinksFor(ContactDataCache cache, ArrayList linkList, int userCode) {
      return cache.loadLinks(linkList, userCode);
   }
}
