/* Stand-in for the client framework's user entry (a user whose address book can be shown). */
package com.uvc.data;

public class UserInfoData implements Comparable<UserInfoData> {
    private final int userCode;
    private String name;
    private String fullName;
    private String handle;
    private int accessType;

    public UserInfoData(int userType, int userCode, String name, String fullName, String handle, String email,
                        int status, String statusText, int accessType, int flags) {
        this.userCode = userCode;
        this.name = name;
        this.fullName = fullName;
        this.handle = handle;
        this.accessType = accessType;
    }

    public int getUserCode() {
        return userCode;
    }

    public String getFullName() {
        return fullName == null ? "" : fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    /** The low four bits: 2 is full access, anything else read-only. */
    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public int compareTo(UserInfoData other) {
        return toString().compareToIgnoreCase(other.toString());
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
