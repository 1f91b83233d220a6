/* Stand-in for the client framework's mail recipient. */
package com.uvc.data;

public class MessageRecipientData {
    private final int recipientType;
    private final int userCode;
    private final int contactCode;
    private final String address;

    public MessageRecipientData(int recipientType, int userCode, int contactCode, String address) {
        this.recipientType = recipientType;
        this.userCode = userCode;
        this.contactCode = contactCode;
        this.address = address;
    }

    public MessageRecipientData(int recipientType, EmailInfoData email) {
        this(recipientType, email.getUserCode(), email.getCode(),
                toString(recipientType, email.getContactName(), email.getEmail(), false));
    }

    /** The address line "name <email>" (just the address when there is no name); quoteName puts the name in quotes. */
    public static String toString(int recipientType, String name, String email, boolean quoteName) {
        if (name == null || name.trim().length() == 0) {
            return email == null ? "" : email;
        }
        String shownName = quoteName ? '"' + name.replace("\"", "'") + '"' : name;
        return shownName + " <" + (email == null ? "" : email) + ">";
    }

    @Override
    public String toString() {
        return address == null ? "" : address;
    }
}
