package model;

import com.uvc.data.ContactInfoNodeData;

/**
 * One entry of a contact's detail list (a phone, an e-mail, a date, an address, ...): its type
 * and its value. Entries sort by type, in the order of ContactInfoNodeType.
 */
public class ContactEntry extends ContactInfoNodeData implements Comparable, Cloneable {
    protected ContactInfoNodeData.ContactInfoNodeType entryType;
    protected Object value;

    public ContactEntry(ContactInfoNodeData.ContactInfoNodeType entryType, Object value) {
        this.entryType = entryType;
        this.value = value;
    }

    public ContactInfoNodeData.ContactInfoNodeType getEntryType() {
        return entryType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The value as plain text, e.g. the address of an e-mail entry; "" for none. */
    public String getName() {
        return value == null ? "" : value.toString();
    }

    /** The text shown for the entry. */
    public String formatValue(boolean emphasize, boolean validate) {
        return getName();
    }

    public int compareTo(Object o) {
        return entryType.compareTo(((ContactEntry) o).entryType);
    }

    @Override
    public Object clone() {
        return new ContactEntry(entryType, value);
    }

    @Override
    public String toString() {
        return formatValue(false, false);
    }
}
