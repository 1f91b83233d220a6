/* Stand-in for the client framework's contact detail entry (phone, e-mail, address, date, ...). */
package com.uvc.data;

public class ContactInfoNodeData {
    public enum ContactInfoNodeType {
        CONTACTNAME, HPHONE, HPHONE2, HFAX, MPHONE, MPAGER, BPHONE, BPHONE2, BFAX,
        EMAIL, HEMAIL, BEMAIL, URL, BURL, HADDRESS, BADDRESS, OADDRESS,
        DATEOFBIRTH, FOLLOWUPDATE, FOLLOWUPMESSAGE, CREATEDBYNAME, CATEGORYLINKS, CUSTOMFIELDVALUES,
        CONTACTLINKS, NOTES, OTHER
    }
}
