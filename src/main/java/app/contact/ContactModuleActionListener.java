/*
 * Passes a menu or button action on to every UI link registered for the contact module. It first
 * converts each selected contact into a ContactInfoData. Each link then receives the event, the
 * current user's code, that array and a null final argument.
 */
package app.contact;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.ContactInfoData;
import com.uvc.module.ModuleUILinkInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContactModuleActionListener implements ActionListener {
   final ContactModulePanel panel;

   ContactModuleActionListener(ContactModulePanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent e) {
      ContactInfoDetails[] contacts = this.panel.getSelectedContacts();
      // The array has one entry per selected contact, so an empty selection still reaches every
      // link with a zero-length array.
      ContactInfoData[] datas = new ContactInfoData[contacts.length];

      for(int i = 0; i < contacts.length; ++i) {
         datas[i] = contacts[i].toContactInfoData();
      }

      ModuleUILinkInterface[] links = this.panel.moduleContext.getModuleUILinks(ModuleType.CONTACT);

      for(int i = 0; i < links.length; ++i) {
         links[i].moduleUILinkActionPerformed(e, this.panel.currentUser.getUserCode(), datas, null);
      }

   }
}
