/*
 * Routes item-state changes by the source item: the advanced-search button toggles advanced
 * search, the detail toggle refreshes the search view, and every other item is treated as a view
 * toggle.
 */
package app.contact;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {
   final ContactModulePanel panel;

   ItemChangeListener(ContactModulePanel panel) {
      this.panel = panel;
   }

   public void itemStateChanged(ItemEvent e) {
      if (e.getItem() == this.panel.advancedSearchButton) {
         this.panel.toggleAdvancedSearch();
      } else if (e.getItem() == this.panel.detailToggleButton) {
         this.panel.refreshSearchView();
      } else {
         this.panel.onViewToggled(e);
      }

   }
}
