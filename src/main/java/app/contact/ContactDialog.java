/*
 * Ties a contact journal panel to the lifetime of a base dialog. After the dialog is shown, the
 * panel receives a COMPONENT_SHOWN event and the theme is applied to the dialog. Before the dialog
 * closes, the panel's activities are cleared and its menu items released.
 */
package app.contact;

import com.uvc.ui.ThemeUtils;
import com.uvc.ui.dialog.BaseDialog;
import com.uvc.ui.dialog.DialogType;

import java.awt.Frame;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

class ContactDialog extends BaseDialog {
   final ContactModulePanel panel;
   final ContactJournalPanel component;

   ContactDialog(ContactModulePanel panel, Frame owner, boolean modal, JPanel content, String title, String helpId, DialogType type, ContactJournalPanel component) {
      super(owner, modal, content, title, helpId, type);
      this.panel = panel;
      this.component = component;
   }

   @Override
   public void showDialog() {
      super.showDialog();
      this.component.dispatchEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_SHOWN));
      ThemeUtils.applyTheme(this, true, true);
   }

   @Override
   public void closeDialog() {
      this.component.clearActivities();
      this.component.releaseMenuItems();
      super.closeDialog();
   }
}
