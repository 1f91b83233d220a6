package model;

import com.uvc.data.ContactInfoData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A link row: contact contactCode is a member of the group contact groupCode. linkType 0 marks a
 * link that is to be removed; any other type is an active link.
 */
public class ContactGroupLink {
    public int linkType;
    public int id;
    public int contactCode;
    public int groupCode;

    public ContactGroupLink(int linkType, int id, int contactCode, int groupCode) {
        this.linkType = linkType;
        this.id = id;
        this.contactCode = contactCode;
        this.groupCode = groupCode;
    }

    public boolean isActive() {
        return linkType != 0;
    }

    /** The contacts (ContactInfoData) of the list that this link makes a member. */
    public Collection filterMembers(List contacts) {
        ArrayList members = new ArrayList();
        for (Iterator it = contacts.iterator(); it.hasNext(); ) {
            ContactInfoData contact = (ContactInfoData) it.next();
            if (contact.getCode() == contactCode)
                members.add(contact);
        }
        return members;
    }

    /**
     * Whether the contact belongs to the group, directly or through a group contact (from
     * groupContacts) that is itself a member of it.
     */
    public static boolean isMember(int groupCode, ContactInfoData contact, List groupContacts, List links) {
        return isMember(groupCode, contact.getCode(), groupContacts, links, new HashSet());
    }

    private static boolean isMember(int groupCode, int contactCode, List groupContacts, List links, Set visited) {
        if (!visited.add(Integer.valueOf(groupCode)))
            return false;
        for (Iterator it = links.iterator(); it.hasNext(); ) {
            ContactGroupLink link = (ContactGroupLink) it.next();
            if (link.isActive() && link.groupCode == groupCode && link.contactCode == contactCode)
                return true;
        }
        for (Iterator it = links.iterator(); it.hasNext(); ) {
            ContactGroupLink link = (ContactGroupLink) it.next();
            if (link.isActive() && link.groupCode == groupCode && isGroup(link.contactCode, groupContacts)
                    && isMember(link.contactCode, contactCode, groupContacts, links, visited))
                return true;
        }
        return false;
    }

    private static boolean isGroup(int code, List groupContacts) {
        for (Iterator it = groupContacts.iterator(); it.hasNext(); )
            if (((ContactInfoData) it.next()).getCode() == code)
                return true;
        return false;
    }
}
