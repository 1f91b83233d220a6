/* Stand-in for the client framework's reference to an item another module should open. */
package com.uvc.data;

public class ModuleItemData {
    private final int tableRefCode;
    private final int ownerUserCode;

    public ModuleItemData(int itemCode, int tableRefCode, int itemSubCode, int linkCode, int ownerUserCode) {
        this.tableRefCode = tableRefCode;
        this.ownerUserCode = ownerUserCode;
    }

    public int getTableRefCode() {
        return tableRefCode;
    }

    public int getOwnerUserCode() {
        return ownerUserCode;
    }
}
