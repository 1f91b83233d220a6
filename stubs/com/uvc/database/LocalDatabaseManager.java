/* Stand-in for the client framework's local cache database: JDBC connections to one HSQLDB
   database that also holds the stand-in server's tables (see ContactServer). */
package com.uvc.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;

public class LocalDatabaseManager {

    /**
     * The tables the module and the stand-in server use. Status < 128 is a live row, 128 a
     * deleted one. Codes come from TableManager.getNextLocalIdentity (table TableIdentity).
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE Users (Code INT PRIMARY KEY, Name VARCHAR(50), FullName VARCHAR(100))",
            "CREATE TABLE UserContact (Code INT PRIMARY KEY, TableRef SMALLINT DEFAULT 1, TableRefCode INT,"
                    + " Name VARCHAR(100), Surname VARCHAR(100))",
            "CREATE TABLE User_ChatContactPermissions (UserCode INT, ContactUserCode INT,"
                    + " ContactABModuleAccess SMALLINT, PRIMARY KEY (UserCode, ContactUserCode))",
            "CREATE TABLE Contact (Code INT PRIMARY KEY, TableRef SMALLINT DEFAULT 100, TableRefCode INT, UserCode INT,"
                    + " RecordType SMALLINT DEFAULT 0, Title SMALLINT DEFAULT 0, Name VARCHAR(100),"
                    + " MiddleName VARCHAR(100), Surname VARCHAR(100), NickName VARCHAR(100), Company VARCHAR(100),"
                    + " Occupation VARCHAR(100), DisplayName VARCHAR(200), Status SMALLINT DEFAULT 0,"
                    + " BitFlags SMALLINT DEFAULT 0, PersonalFlag BOOLEAN DEFAULT TRUE, HomeFlag BOOLEAN DEFAULT TRUE,"
                    + " BusinessFlag BOOLEAN DEFAULT TRUE, OtherFlag BOOLEAN DEFAULT TRUE, DateOfBirth TIMESTAMP,"
                    + " Notes LONGVARCHAR, AccessType SMALLINT DEFAULT 0, CategoryLinks VARCHAR(1000),"
                    + " ContactLinks VARCHAR(1000), MailingAddressType SMALLINT DEFAULT 0, CustomFieldValues LONGVARCHAR,"
                    + " FollowUpFlag SMALLINT DEFAULT 0, FollowUpMessage VARCHAR(1000), FollowUpDate TIMESTAMP,"
                    + " CreatedUserCode INT, CreatedDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                    + " LastModifiedDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, localLastModifiedDate TIMESTAMP)",
            "CREATE TABLE Address (Code INT PRIMARY KEY, TableRef SMALLINT DEFAULT 0, TableRefCode INT, UserCode INT,"
                    + " RecordType SMALLINT, Address VARCHAR(500), City VARCHAR(50), Province VARCHAR(10),"
                    + " ProvinceText VARCHAR(100), PostalCode VARCHAR(20), Country VARCHAR(3),"
                    + " PhoneCountryCode VARCHAR(10), Phone VARCHAR(50), Phone2 VARCHAR(50), Fax VARCHAR(50),"
                    + " Email VARCHAR(200), Url VARCHAR(500), PhoneExt VARCHAR(20), PhoneExt2 VARCHAR(20),"
                    + " PhoneTemplate SMALLINT DEFAULT 0, Notes LONGVARCHAR, localLastModifiedDate TIMESTAMP)",
            "CREATE TABLE ContactLinks (Code INT PRIMARY KEY, TableRef SMALLINT DEFAULT 0, TableRefCode INT,"
                    + " ContactCodeTo INT, LinkType SMALLINT DEFAULT 2, LinkTypeLinked SMALLINT DEFAULT 2, UserCode INT,"
                    + " Status SMALLINT DEFAULT 0, localLastModifiedDate TIMESTAMP)",
            "CREATE TABLE BlobAttachments (Code INT PRIMARY KEY, TableRef SMALLINT DEFAULT 0, TableRefCode INT,"
                    + " UserCode INT, ObjectType SMALLINT DEFAULT 0, ObjectData LONGVARBINARY, BitFlags SMALLINT DEFAULT 0,"
                    + " localLastModifiedDate TIMESTAMP)",
            "CREATE TABLE ContactFileAttachments (Code INT PRIMARY KEY, TableRef SMALLINT DEFAULT 0, TableRefCode INT,"
                    + " UserCode INT, FileName VARCHAR(500), FileSize INT, FileData LONGVARBINARY,"
                    + " Status SMALLINT DEFAULT 0, localLastModifiedDate TIMESTAMP)",
            "CREATE TABLE Alert (Code INT PRIMARY KEY, TableRef SMALLINT DEFAULT 0, TableRefCode INT, UserCode INT,"
                    + " AlertType SMALLINT DEFAULT 0, AlertDate TIMESTAMP, Message VARCHAR(1000),"
                    + " Status SMALLINT DEFAULT 0, localLastModifiedDate TIMESTAMP)",
            // journal: activities (appointments, tasks, notes) and e-mails linked to a contact
            "CREATE TABLE JournalActivity (Code INT PRIMARY KEY, UserCode INT, ActivityType SMALLINT,"
                    + " IsGroup SMALLINT DEFAULT 0, ContactCode INT, Subject VARCHAR(500), StartDate TIMESTAMP,"
                    + " Status SMALLINT DEFAULT 0, ItemUserCode INT, ParentItemCode INT DEFAULT 0, DueDate TIMESTAMP,"
                    + " Priority SMALLINT DEFAULT 0, Notes LONGVARCHAR, BitFlags INT DEFAULT 0)",
            "CREATE TABLE EmailActivity (Code INT PRIMARY KEY, UserCode INT, ActivityType SMALLINT DEFAULT 100,"
                    + " IsGroup SMALLINT DEFAULT 0, ContactCode INT, EmailAddress VARCHAR(200), Subject VARCHAR(500),"
                    + " MessageDate TIMESTAMP, Status SMALLINT DEFAULT 0, SenderUserCode INT, TableRefCode INT DEFAULT 0,"
                    + " BitFlags INT DEFAULT 0)",
            "CREATE TABLE ActiveModuleUsers (UserCode INT, ModuleUserCode INT)",
            "CREATE TABLE TableIdentity (TableName VARCHAR(100) PRIMARY KEY, LastCode INT)"
    };

    private final String url;
    private final Deque<Connection> idle = new ArrayDeque<Connection>();
    private final TableManager tableManager;

    /**
     * Opens (or creates) the database "contacts" in the folder. A new database gets the schema
     * and the users: the current user, a second user who shares a full-access book with the
     * current user both ways, and a third whose book the current user may only read.
     */
    public LocalDatabaseManager(File folder, int currentUserCode) {
        try {
            Class.forName("org.hsqldb.jdbcDriver");
            folder.mkdirs();
            // HSQLDB's default write delay is kept (a SET WRITE_DELAY on an open database can deadlock
            // with HSQLDB 1.8's timer thread); the host shuts the database down when it closes.
            url = "jdbc:hsqldb:file:" + new File(folder, "contacts").getAbsolutePath();
            tableManager = new TableManager(this);
            Connection con = DriverManager.getConnection(url, "sa", "");
            try {
                Statement st = con.createStatement();
                if (!st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES"
                        + " WHERE TABLE_NAME = 'USERS'").next())
                    createSchema(con, currentUserCode);
                st.close();
            } finally {
                con.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot open the contact database in " + folder, e);
        }
    }

    private static void createSchema(Connection con, int currentUser) throws SQLException {
        Statement st = con.createStatement();
        for (String ddl : SCHEMA)
            st.execute(ddl);
        st.close();

        int other = currentUser == 1 ? 2 : 1;
        int third = currentUser == 3 || other == 3 ? 4 : 3;
        addUser(con, currentUser, "jsmith", "John", "Smith");
        addUser(con, other, "mjones", "Mary", "Jones");
        addUser(con, third, "pbrown", "Peter", "Brown");
        // access 1 = read, 2 = read and write; +128 = private contacts visible
        addPermission(con, currentUser, other, 130);
        addPermission(con, other, currentUser, 130);
        addPermission(con, currentUser, third, 1);
    }

    private static void addUser(Connection con, int code, String name, String first, String last)
            throws SQLException {
        PreparedStatement ps = con.prepareStatement("INSERT INTO Users (Code, Name, FullName) VALUES (?, ?, ?)");
        ps.setInt(1, code);
        ps.setString(2, name);
        ps.setString(3, first + " " + last);
        ps.executeUpdate();
        ps.close();
        ps = con.prepareStatement("INSERT INTO UserContact (Code, TableRef, TableRefCode, Name, Surname)"
                + " VALUES (?, 1, ?, ?, ?)");
        ps.setInt(1, code);
        ps.setInt(2, code);
        ps.setString(3, first);
        ps.setString(4, last);
        ps.executeUpdate();
        ps.close();
        // everybody sees his own book through the permission table too
        addPermission(con, code, code, 130);
    }

    private static void addPermission(Connection con, int viewer, int owner, int access) throws SQLException {
        PreparedStatement ps = con.prepareStatement("INSERT INTO User_ChatContactPermissions"
                + " (UserCode, ContactUserCode, ContactABModuleAccess) VALUES (?, ?, ?)");
        ps.setInt(1, viewer);
        ps.setInt(2, owner);
        ps.setInt(3, access);
        ps.executeUpdate();
        ps.close();
    }

    /** A connection in manual-commit mode; hand it back with releaseConnection. */
    public Connection getPooledConnection(Object owner, String tag) {
        synchronized (idle) {
            if (!idle.isEmpty())
                return idle.pop();
        }
        try {
            Connection con = DriverManager.getConnection(url, "sa", "");
            con.setAutoCommit(false);
            return con;
        } catch (SQLException e) {
            throw new IllegalStateException(tag + ": " + e, e);
        }
    }

    /** Commits (commit true) or rolls back the connection's work and returns it to the pool. */
    public void releaseConnection(Connection con, boolean commit) {
        try {
            if (commit)
                con.commit();
            else
                con.rollback();
        } catch (SQLException e) {
            try {
                con.close();
            } catch (SQLException ignored) {
            }
            return;
        }
        synchronized (idle) {
            idle.push(con);
        }
    }

    public TableManager getTableManager() {
        return tableManager;
    }

    /** Closes the database; a later getPooledConnection opens it again. */
    public void shutdown() {
        try {
            Connection con = DriverManager.getConnection(url, "sa", "");
            con.createStatement().execute("SHUTDOWN");
            con.close();
        } catch (SQLException ignored) {
        }
        synchronized (idle) {
            idle.clear();
        }
    }
}
