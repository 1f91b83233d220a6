package app.contact;

import model.ContactEntry;

// List item holding a contact, one of its entries and a text.
class ContactListItem {
	ContactInfoDetails contact;
	ContactEntry label;
	String text;
	
	final ContactTreePanel owner;
	
	ContactListItem(ContactTreePanel aOwner, ContactInfoDetails aContact, ContactEntry aLabel, String aText) {
		this.owner = aOwner;
		contact = aContact;
		label = aLabel;
		text = aText;
	}
	
	/**
	 * The shown text comes from the entry, not from text, so label must not be null.
	 */
	public String toString() { 
		return label.formatValue(true, true);
	}

}
