/*
 * Holds one user's loaded contact items and group links, plus a loading flag that is true from
 * construction until markLoaded. ContactDataCache registers only entries whose flag is still set,
 * so each entry is added to the cache once.
 */
package app.contact;

import java.util.ArrayList;

public class CachedContact {
   private int userCode;
   private boolean loading;
   private ArrayList items = new ArrayList();
   private ArrayList links = new ArrayList();

   CachedContact(int userCode) {
      this.userCode = userCode;
      this.loading = true;
   }

   void markLoaded() {
      this.loading = false;
   }

   boolean isLoading() {
      return this.loading;
   }

   boolean matchesUserCode(int userCode) {
      return this.userCode == userCode;
   }

   int getUserCode() {
      return this.userCode;
   }

   ArrayList getItems() {
      return this.items;
   }

   ArrayList getLinks() {
      return this.links;
   }
}
