/* Stand-in for the client framework's local cache table manager: dirty flags per user and table,
   row codes, and the last local change of each table. */
package com.uvc.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TableManager {

    private static final Object IDENTITY_LOCK = new Object();

    private final LocalDatabaseManager database;
    private final Set<String> dirtyTables = new HashSet<String>();
    private final Map<String, Date> lastModified = new HashMap<String, Date>();

    TableManager(LocalDatabaseManager database) {
        this.database = database;
    }

    /** The user's copies of these tables are out of date: reads of them go to the server. */
    public synchronized void setTablesDirty(int userCode, String[] tables) {
        for (String table : tables)
            dirtyTables.add(userCode + ":" + table.toUpperCase());
    }

    public synchronized boolean isAnyTableDirty(int userCode, String[] tables) {
        for (String table : tables)
            if (dirtyTables.contains(userCode + ":" + table.toUpperCase()))
                return true;
        return false;
    }

    /**
     * The next free Code of the table, shared by the local cache and the stand-in server; 0 when
     * none can be issued.
     */
    public int getNextLocalIdentity(String table) {
        synchronized (IDENTITY_LOCK) {
            Connection con = database.getPooledConnection(null, "TableManager.getNextLocalIdentity");
            boolean ok = false;
            try {
                PreparedStatement ps = con.prepareStatement("SELECT LastCode FROM TableIdentity WHERE TableName = ?");
                ps.setString(1, table.toUpperCase());
                ResultSet rs = ps.executeQuery();
                int code;
                boolean known = rs.next();
                if (known) {
                    code = rs.getInt(1) + 1;
                } else {
                    // table names cannot be parameters; this one is checked against the catalog first
                    PreparedStatement check = con.prepareStatement("SELECT TABLE_NAME FROM"
                            + " INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME = ?");
                    check.setString(1, table.toUpperCase());
                    if (!check.executeQuery().next())
                        return 0;
                    check.close();
                    ResultSet max = con.createStatement().executeQuery("SELECT MAX(Code) FROM " + table);
                    code = (max.next() ? max.getInt(1) : 0) + 1;
                }
                ps.close();
                ps = con.prepareStatement(known ? "UPDATE TableIdentity SET LastCode = ? WHERE TableName = ?"
                        : "INSERT INTO TableIdentity (LastCode, TableName) VALUES (?, ?)");
                ps.setInt(1, code);
                ps.setString(2, table.toUpperCase());
                ps.executeUpdate();
                ps.close();
                ok = true;
                return code;
            } catch (Exception e) {
                System.err.println("TableManager.getNextLocalIdentity(" + table + "): " + e);
                return 0;
            } finally {
                database.releaseConnection(con, ok);
            }
        }
    }

    public synchronized void updateLocalLastModifiedDate(String table, Date date) {
        lastModified.put(table.toUpperCase(), date);
    }
}
