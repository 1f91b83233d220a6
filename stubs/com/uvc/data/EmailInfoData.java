/* Stand-in for the client framework's e-mail address of a contact. */
package com.uvc.data;

public class EmailInfoData extends ContactInfoData {
    private final String title;
    private final String email;

    /** name is the contact's name, title what a list shows, email the address. */
    public EmailInfoData(int code, int userCode, int contactType, int bitFlags, String name, String title, String email) {
        super(code, userCode, contactType, bitFlags, name);
        this.title = title;
        this.email = email;
    }

    public String getContactName() {
        return name == null ? "" : name;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    @Override
    public String toString() {
        return title != null ? title : getContactName();
    }
}
