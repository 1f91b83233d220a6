/* Stand-in for the client framework's contact summary: code, owner, type, flags, display name and icon. */
package com.uvc.data;

import javax.swing.ImageIcon;

public class ContactInfoData {
    protected int contactID;
    protected int userCode;
    protected short contactType;
    protected int bitFlags;
    protected String name;
    protected ImageIcon icon;

    public ContactInfoData(int code, int userCode, int contactType, int bitFlags, String name) {
        this.contactID = code;
        this.userCode = userCode;
        this.contactType = (short) contactType;
        this.bitFlags = bitFlags;
        this.name = name;
    }

    public int getCode() {
        return contactID;
    }

    public int getUserCode() {
        return userCode;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
