/* Stand-in for the host's view of the address-book module: contact lists other modules ask for. */
package com.uvc.core;

import com.uvc.data.ContactInfoData;

import java.util.ArrayList;

public class AddressBookModule {
    /** What the registered address-book module provides: its contacts of one book. */
    public interface ContactSource {
        void collectContacts(ArrayList list, int userCode, int contactType, boolean groupsOnly);
    }

    private ContactSource source;

    public void setContactSource(ContactSource source) {
        this.source = source;
    }

    /** contactType -1 means every type. Empty while no module is registered. */
    public ContactInfoData[] getContacts(int userCode, int contactType, boolean groupsOnly) {
        ArrayList list = new ArrayList();
        if (source != null) {
            source.collectContacts(list, userCode, contactType, groupsOnly);
        }
        return (ContactInfoData[]) list.toArray(new ContactInfoData[list.size()]);
    }
}
