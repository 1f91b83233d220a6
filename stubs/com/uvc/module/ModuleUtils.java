/* Stand-in for the client framework's module helpers. */
package com.uvc.module;

public final class ModuleUtils {
    private ModuleUtils() {
    }

    /** The item handlers' type for an item in a table; the table kind decides it, not the row. */
    public static int getItemTypeFromTableRef(int tableRefType, int tableRefId) {
        return tableRefType;
    }
}
