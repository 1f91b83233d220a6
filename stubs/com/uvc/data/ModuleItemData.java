/* Stand-in for the client framework's reference to an item another module should open. */
package com.uvc.data;

public class ModuleItemData {
    private final int ownerUserCode;
    private final int tableRefCode;

    public ModuleItemData(int ownerUserCode, int userCode, int tableRefCode, int contactCode, int isGroup) {
        this.ownerUserCode = ownerUserCode;
        this.tableRefCode = tableRefCode;
    }

    public int getTableRefCode() {
        return tableRefCode;
    }

    public int getOwnerUserCode() {
        return ownerUserCode;
    }
}
