/* Stand-in for the client's global pool: reads its settings, opens the HSQLDB database that holds
   both the stand-in server's tables and the local cache, and hands out server procedures. */
package com.uvc.services;

import com.uvc.database.ContactServer;
import com.uvc.database.LocalDatabaseManager;
import com.uvc.database.RemoteProcedure;
import com.uvc.database.RemoteProcedureInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Settings (a system property wins over the settings file):
 * <ul>
 * <li>contacts.settings: the settings file, default ~/.contact-module/settings.properties</li>
 * <li>contacts.database: the database folder, default ~/.contact-module/database</li>
 * <li>contacts.user: the code of the current user, default 1</li>
 * <li>contacts.localCaching: true to read from the local cache while it is up to date, default false</li>
 * <li>contacts.offline: true to work offline (local cache only), default false</li>
 * </ul>
 */
public class GlobalPool implements GlobalPoolInterface {

    private final int userCode;
    private final boolean offline;
    private final boolean localCaching;
    private final LocalDatabaseManager database;
    private final ContactServer server;

    public GlobalPool() {
        this(readSettings());
    }

    public GlobalPool(Properties settings) {
        String home = System.getProperty("user.home") + File.separator + ".contact-module";
        userCode = Integer.parseInt(settings.getProperty("contacts.user", "1").trim());
        offline = Boolean.parseBoolean(settings.getProperty("contacts.offline", "false").trim());
        localCaching = offline || Boolean.parseBoolean(settings.getProperty("contacts.localCaching", "false").trim());
        database = new LocalDatabaseManager(new File(settings.getProperty("contacts.database",
                home + File.separator + "database")), userCode);
        server = new ContactServer(database, this);
    }

    private static Properties readSettings() {
        Properties settings = new Properties();
        File file = new File(System.getProperty("contacts.settings", System.getProperty("user.home")
                + File.separator + ".contact-module" + File.separator + "settings.properties"));
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    settings.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                System.err.println("cannot read " + file + ": " + e);
            }
        }
        for (String name : System.getProperties().stringPropertyNames())
            if (name.startsWith("contacts."))
                settings.setProperty(name, System.getProperty(name));
        return settings;
    }

    public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object owner) {
        return new RemoteProcedure(server, name, paramCount);
    }

    public int getUserIDCode() {
        return userCode;
    }

    public boolean isWorkingOffline() {
        return offline;
    }

    public boolean isLocalCachingEnabled() {
        return localCaching;
    }

    public boolean isDisconnected() {
        return offline;
    }

    /** Server and client share this machine's clock and zone. */
    public Calendar convertServerTimeToLocalTime(Date serverTime) {
        Calendar local = Calendar.getInstance();
        local.setTime(serverTime);
        return local;
    }

    public LocalDatabaseManager getLocalDatabaseManager() {
        return database;
    }

    /** {Integer code, String login name, String full name} of every user, by code. */
    public List<Object[]> getUserRows() {
        List<Object[]> rows = new ArrayList<Object[]>();
        Connection con = database.getPooledConnection(null, "GlobalPool.getUserRows");
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT Code, Name, FullName FROM Users ORDER BY Code");
            while (rs.next())
                rows.add(new Object[]{rs.getInt(1), rs.getString(2), rs.getString(3)});
            rs.close();
        } catch (SQLException e) {
            System.err.println("GlobalPool.getUserRows: " + e);
        } finally {
            database.releaseConnection(con, true);
        }
        return rows;
    }
}
