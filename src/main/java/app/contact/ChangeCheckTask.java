/*
 * Runs after a name-editing step. When the checker was accepted and any non-null returned value
 * differs from the entry at the same index in originalValues, it updates the panel's items once
 * with all the returned values and then stops comparing.
 */
package app.contact;

import model.NameBuilder;

class ChangeCheckTask implements Runnable {
   final NameBuilder checker;
   final String[] originalValues;
   final ContactInfoDetails[] items;
   final ContactModulePanel panel;

   ChangeCheckTask(ContactModulePanel panel, NameBuilder checker, String[] originalValues, ContactInfoDetails[] items) {
      this.panel = panel;
      this.checker = checker;
      this.originalValues = originalValues;
      this.items = items;
   }

   public void run() {
      if (this.checker.isAccepted()) {
         String[] values = this.checker.getValues();

         for(int i = 0; i < values.length; ++i) {
            // originalValues must hold at least as many entries as values, since each index in
            // values is read from it.
            if (values[i] != null && !values[i].equals(this.originalValues[i])) {
               this.panel.updateContactFieldsArray(this.items, values, 33);
               break;
            }
         }

      }
   }
}
