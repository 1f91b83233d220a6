/*
 * Forwards an action from a module-contributed menu, popup or toolbar item to every contact module
 * link. Each link gets the owning panel itself and the panel's current contact as a single
 * ContactInfoData.
 */
package app.contact;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.ContactInfoData;
import com.uvc.module.ModuleUILinkInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModuleLinkActionListener implements ActionListener
{
    final ContactJournalPanel owner;
    ModuleLinkActionListener(ContactJournalPanel owner) 
    {
        super();
        this.owner = owner;
    }

    //--------------------------------------------------------------------------- actionPerformed
    public void actionPerformed(ActionEvent e) 
    {
        ModuleUILinkInterface[] moduleUILinks = owner.application.getModuleUILinks(ModuleType.CONTACT);

        // The owner's fields are read when the action fires, so they reflect the latest
        // setContactData.
        for (int i = 0; i < moduleUILinks.length; i++) 
            moduleUILinks[i].moduleUILinkActionPerformed(e, 
                owner.userId == 0 ? owner.globalPool.getUserIDCode() : owner.userId,
                new ContactInfoData[]{new ContactInfoData(owner.contactId, owner.userId, 0, 0, owner.contactName)}, owner);
    }
}
