package app.contact;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {
   final ContactModulePanel panel;

   ItemChangeListener(ContactModulePanel panel) {
      this.panel = panel;
   }

   /**
    * Items are matched by identity. Anything other than the two known items goes to the panel's
    * general handler.
    */
   public void itemStateChanged(ItemEvent e) {
      if (e.getItem() == this.panel.advancedSearchItem) {
         this.panel.toggleAdvancedSearch();
      } else if (e.getItem() == this.panel.searchViewItem) {
         this.panel.refreshSearchView();
      } else {
         this.panel.handleItemStateChanged(e);
      }

   }
}
