package shared;

/**
 * The access the signed-in user has to another user's address book. The low four bits of
 * accessType are 2 when the book may be changed (1 read only, 0 none); bit 0x80 means private
 * contacts are visible too.
 */
public class UserAccess {
    public final int userCode;
    public int accessType;
    public String name;

    public UserAccess(int userCode, int accessType, String name) {
        this.userCode = userCode;
        this.accessType = accessType;
        this.name = name;
    }
}
