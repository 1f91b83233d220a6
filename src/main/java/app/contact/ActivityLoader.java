/*
 * Loads the journal entries for one contact off the event thread. run asks the panel's model for
 * entries unless the pool is working offline, and runSwingUpdate puts them in the table and hides
 * the busy overlay. The constructor takes the panel's needsReload flag and clears it.
 */
package app.contact;

import com.uvc.gui.BackgroundTask;

import java.util.List;

class ActivityLoader implements BackgroundTask
{
   List                         loadedActivities;
   final ContactJournalPanel panel;
   final int             viewIndex;
   final int             requestId;
   /**
    * Taken when the loader is made, so a reload asked for a later contact is not lost to this
    * loader's reset.
    */
   final boolean         reload;

   ActivityLoader(ContactJournalPanel panel, int viewIndex, int requestId)
   {
      super();
   
      this.panel = panel;
      this.viewIndex = viewIndex;
      this.requestId = requestId;
      reload = panel.needsReload;
      panel.needsReload = false;
   }

   public void run()
   {
      if (!panel.globalPool.isWorkingOffline())
         loadedActivities = panel.activityModel.getEntries(viewIndex, reload);
   }

   public void runSwingUpdate()
   {
      // A result for a contact that is no longer shown is dropped, but the cursor and the overlay
      // are still reset.
      if (requestId == panel.contactId)
      {
         panel.activityModel.setEntries(loadedActivities);
         panel.activityModel.fireTableDataChanged();
      }

      panel.setCursor(null);
      panel.loadingOverlay.setVisible(false);
      panel.onDataLoaded();
   }
}
