/* Stand-in for the groupware server: runs the GV_* stored procedures the contact module calls as
   SQL on the tables of LocalDatabaseManager, for the session user of the GlobalPool. */
package com.uvc.database;

import com.uvc.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * One method per procedure. Parameters arrive as the Java values the caller set (index 0 first).
 * Result columns come in the order the module's readers take them. A procedure that fails throws;
 * the caller sees an error code.
 */
public class ContactServer {

    /**
     * GV_ABContact_Trx_630 takes the contact's columns in this order, then three address blocks
     * in ADDRESS_FIELDS order (RecordType 0, 1, 2). app.contact.ContactTableRow and Address
     * send them in the same order.
     */
    static final String[] CONTACT_FIELDS = {"Code", "TableRefCode", "RecordType", "Title", "Name", "MiddleName",
            "Surname", "NickName", "Company", "Occupation", "DisplayName", "Status", "BitFlags", "PersonalFlag",
            "HomeFlag", "BusinessFlag", "OtherFlag", "DateOfBirth", "Notes", "AccessType", "CategoryLinks",
            "ContactLinks", "MailingAddressType", "CustomFieldValues"};
    static final String[] ADDRESS_FIELDS = {"Code", "Address", "City", "Province", "ProvinceText", "PostalCode",
            "Country", "PhoneCountryCode", "Phone", "Phone2", "Fax", "Email", "Url", "PhoneExt", "PhoneExt2",
            "PhoneTemplate", "Notes"};

    private static final String CONTACT_AND_ADDRESSES =
            "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName, Contact.Surname,"
            + " Contact.NickName, Contact.Company, Contact.Occupation, Contact.Status, Contact.BitFlags,"
            + " Contact.PersonalFlag, Contact.HomeFlag, Contact.BusinessFlag, Contact.OtherFlag,"
            + " Contact.DateOfBirth, Contact.Notes, Contact.AccessType,"
            + " A1.Code, A1.Address, A1.City, A1.Province, A1.ProvinceText, A1.PostalCode, A1.Country,"
            + " A1.PhoneCountryCode, A1.Phone, A1.Phone2, A1.Fax, A1.Email, A1.Url, A1.PhoneTemplate, A1.Notes,"
            + " A2.Code, A2.Address, A2.City, A2.Province, A2.ProvinceText, A2.PostalCode, A2.Country,"
            + " A2.PhoneCountryCode, A2.Phone, A2.Phone2, A2.Fax, A2.Email, A2.PhoneTemplate, A2.Notes,"
            + " A3.Code, A3.Address, A3.City, A3.Province, A3.ProvinceText, A3.PostalCode, A3.Country,"
            + " A3.PhoneCountryCode, A3.Phone, A3.Phone2, A3.Fax, A3.Email, A3.Url, A3.PhoneExt, A3.PhoneExt2,"
            + " A3.PhoneTemplate, A3.Notes,"
            + " Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName,"
            + " Contact.CustomFieldValues, Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate,"
            + " {fn concat({fn concat(Creator.Name, ' ')}, Creator.Surname)}";

    private static final String ADDRESS_JOINS =
            " FROM Contact"
            + " INNER JOIN Address A1 ON Contact.Code = A1.TableRefCode AND A1.TableRef = 0 AND A1.RecordType = 0"
            + " INNER JOIN Address A2 ON Contact.Code = A2.TableRefCode AND A2.TableRef = 0 AND A2.RecordType = 1"
            + " INNER JOIN Address A3 ON Contact.Code = A3.TableRefCode AND A3.TableRef = 0 AND A3.RecordType = 2"
            + " LEFT JOIN UserContact Creator ON Contact.CreatedUserCode = Creator.TableRefCode AND Creator.TableRef = 1";

    private static final String PRIVATE_FILTER = " AND (? = 1 OR Contact.AccessType = 0)";

    private final LocalDatabaseManager database;
    private final GlobalPoolInterface pool;

    public ContactServer(LocalDatabaseManager database, GlobalPoolInterface pool) {
        this.database = database;
        this.pool = pool;
    }

    /** Runs the procedure in one transaction: a List of rows for a query, else an Integer. */
    Object call(String name, Object[] p) throws SQLException {
        if (pool.isWorkingOffline())
            throw new SQLException("the server cannot be reached while working offline");
        Connection con = database.getPooledConnection(null, name);
        boolean ok = false;
        try {
            Object result = dispatch(con, name, p);
            ok = true;
            return result;
        } finally {
            database.releaseConnection(con, ok);
        }
    }

    private Object dispatch(Connection con, String name, Object[] p) throws SQLException {
        switch (name) {
            case "GV_SelectUserContactsNoAddress_301": return selectUserContactsNoAddress(con, p);
            case "GV_SelectUserContactAddresses_301": return selectUserContactAddresses(con, p);
            case "GV_SelectUserContactLinks_210": return selectUserContactLinks(con, p);
            case "GV_SelectContact_320": return selectContact(con, p);
            case "GV_SearchUserContacts_210": return searchUserContacts(con, p);
            case "GV_SelectUserContactDetails_360": return selectUserContactDetails(con, p);
            case "GV_ABContact_Trx_630": return contactTrx(con, p);
            case "GV_ABContactExists": return contactExists(con, p);
            case "GV_UpdateInPlaceNote_380": return updateInPlace(con, p);
            case "GV_UpdateInPlaceName_550": return updateInPlace(con, p);
            case "GV_UpdateContactBitFlags_320": return updateContactBitFlags(con, p);
            case "GV_DeleteUndeleteABContact_740": return deleteUndeleteContact(con, p);
            case "GV_MoveAddressBookContact_650": return moveContact(con, p);
            case "GV_CopyAddressBookContact_301": return copyContact(con, p);
            case "GV_UpdateActiveModuleUsers_470": return updateActiveModuleUsers(con, p);
            case "GV_SelectContactJournalActivities_550": return selectJournalActivities(con, p);
            case "GV_SelectContactEmailJournalActivities_560": return selectEmailJournalActivities(con, p);
            default: throw new SQLException("unknown procedure " + name);
        }
    }

    // ------------------------------------------------------------------ access of the session user

    /** The session user's access to the owner's book: 130 for his own, -1 for none. */
    private int access(Connection con, int owner) throws SQLException {
        if (owner == pool.getUserIDCode())
            return 130;
        List<Object[]> rows = query(con, "SELECT ContactABModuleAccess FROM User_ChatContactPermissions"
                + " WHERE UserCode = ? AND ContactUserCode = ?", pool.getUserIDCode(), owner);
        return rows.isEmpty() ? -1 : intOf(rows.get(0)[0]);
    }

    private boolean canRead(Connection con, int owner) throws SQLException {
        int access = access(con, owner) & 127;
        return access == 1 || access == 2;
    }

    private void checkWrite(Connection con, int owner) throws SQLException {
        if ((access(con, owner) & 127) != 2)
            throw new SQLException("no write access to the address book of user " + owner);
    }

    /** 1 when the caller asks for private contacts and may see them, else 0. */
    private int privateFlag(Connection con, int owner, boolean asked) throws SQLException {
        return asked && access(con, owner) >= 128 ? 1 : 0;
    }

    private int ownerOf(Connection con, int contactCode) throws SQLException {
        List<Object[]> rows = query(con, "SELECT TableRefCode FROM Contact WHERE Code = ? AND TableRef = 100",
                contactCode);
        if (rows.isEmpty())
            throw new SQLException("no contact " + contactCode);
        return intOf(rows.get(0)[0]);
    }

    // ------------------------------------------------------------------ reads

    /** (int user, short offset: 1 = private contacts wanted) */
    private List<Object[]> selectUserContactsNoAddress(Connection con, Object[] p) throws SQLException {
        int user = intOf(p[0]);
        if (!canRead(con, user))
            return new ArrayList<Object[]>();
        return query(con, "SELECT Code, RecordType, Title, Name, MiddleName, Surname, NickName, Company, Status,"
                + " BitFlags, PersonalFlag, HomeFlag, BusinessFlag, OtherFlag, CategoryLinks,"
                + " CASE WHEN FollowUpFlag = 1 AND FollowUpDate IS NOT NULL AND FollowUpDate < CURRENT_TIMESTAMP"
                + " THEN CAST(129 AS SMALLINT) ELSE FollowUpFlag END,"
                + " DateOfBirth, CustomFieldValues, DisplayName, Occupation"
                + " FROM Contact WHERE TableRef = 100 AND TableRefCode = ? AND Status < 128" + PRIVATE_FILTER,
                user, privateFlag(con, user, intOf(p[1]) == 1));
    }

    /** (int user, short offset) */
    private List<Object[]> selectUserContactAddresses(Connection con, Object[] p) throws SQLException {
        int user = intOf(p[0]);
        if (!canRead(con, user))
            return new ArrayList<Object[]>();
        return query(con, "SELECT Address.TableRefCode, Address.RecordType, Address.Phone, Address.Phone2,"
                + " Address.Fax, Address.Email, Address.Url, Address.PhoneExt, Address.PhoneExt2,"
                + " Address.PhoneTemplate, Address.PhoneCountryCode"
                + " FROM Contact INNER JOIN Address ON Contact.Code = Address.TableRefCode AND Address.TableRef = 0"
                + " WHERE Address.UserCode = ? AND Contact.TableRefCode = Address.UserCode AND Contact.TableRef = 100"
                + " AND Contact.Status < 128" + PRIVATE_FILTER,
                user, privateFlag(con, user, intOf(p[1]) == 1));
    }

    /** (int user) */
    private List<Object[]> selectUserContactLinks(Connection con, Object[] p) throws SQLException {
        int user = intOf(p[0]);
        if (!canRead(con, user))
            return new ArrayList<Object[]>();
        return query(con, "SELECT ContactLinks.LinkType, ContactLinks.TableRefCode, ContactLinks.ContactCodeTo,"
                + " ContactLinks.Code FROM ContactLinks INNER JOIN Contact ON ContactLinks.TableRefCode = Contact.Code"
                + " WHERE ContactLinks.TableRef = 0 AND Contact.TableRefCode = ? AND ContactLinks.Status < 128"
                + " AND Contact.Status < 128", user);
    }

    /** (int contactCode, int user): one contact with its addresses, dates and photo */
    private List<Object[]> selectContact(Connection con, Object[] p) throws SQLException {
        int user = intOf(p[1]);
        if (!canRead(con, user))
            return new ArrayList<Object[]>();
        return query(con, CONTACT_AND_ADDRESSES + ", Contact.CreatedDate, Contact.LastModifiedDate,"
                + " Photo.Code, Photo.ObjectType, Photo.ObjectData, Photo.BitFlags" + ADDRESS_JOINS
                + " LEFT JOIN BlobAttachments Photo ON Contact.Code = Photo.TableRefCode AND Photo.TableRef = 0"
                + " WHERE Contact.Code = ? AND Contact.TableRefCode = ? AND Contact.TableRef = 100",
                intOf(p[0]), user);
    }

    /**
     * (int user, short offset, String pattern): codes of the contacts whose text columns or
     * address columns match the LIKE pattern, in any case.
     */
    private List<Object[]> searchUserContacts(Connection con, Object[] p) throws SQLException {
        int user = intOf(p[0]);
        if (!canRead(con, user) || p[2] == null)
            return new ArrayList<Object[]>();
        String[] columns = {"Contact.Notes", "Contact.MiddleName", "Contact.NickName", "Contact.Company",
                "Contact.Occupation", "Contact.CategoryLinks", "Contact.ContactLinks", "Address.Address",
                "Address.City", "Address.Province", "Address.PostalCode", "Address.Country", "Address.ProvinceText",
                "Address.Notes", "Address.Phone", "Address.Fax", "Address.Phone2", "Address.Email", "Address.Url"};
        List<Object> args = new ArrayList<Object>();
        args.add(user);
        args.add(privateFlag(con, user, intOf(p[1]) == 1));
        StringBuilder match = new StringBuilder();
        for (String column : columns) {
            match.append(match.length() == 0 ? "UCASE(" : " OR UCASE(").append(column).append(") LIKE ?");
            args.add(((String) p[2]).toUpperCase());
        }
        return query(con, "SELECT DISTINCT Contact.Code FROM Contact LEFT JOIN Address"
                + " ON Address.TableRefCode = Contact.Code AND Address.TableRef = 0"
                + " WHERE Contact.TableRef = 100 AND Contact.TableRefCode = ? AND Contact.Status < 128"
                + PRIVATE_FILTER + " AND (" + match + ")", args.toArray());
    }

    /**
     * (int user, int parentCode, String codes, char separator, short recordType, short offset,
     * boolean showPrivate, boolean isLinkQuery): contacts in full, without dates and photo, ending
     * in the owner's code. A link query gives the contacts linked to parentCode; otherwise the
     * listed codes, or all when the list is empty.
     */
    private List<Object[]> selectUserContactDetails(Connection con, Object[] p) throws SQLException {
        int user = intOf(p[0]);
        if (!canRead(con, user))
            return new ArrayList<Object[]>();
        int recordType = intOf(p[4]);
        List<Object> args = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder(CONTACT_AND_ADDRESSES + ", Contact.TableRefCode" + ADDRESS_JOINS
                + " WHERE Contact.TableRef = 100 AND Contact.TableRefCode = ? AND Contact.Status < 128"
                + " AND (? = -1 OR Contact.RecordType = ?)" + PRIVATE_FILTER);
        args.add(user);
        args.add(recordType);
        args.add(recordType);
        args.add(privateFlag(con, user, Boolean.TRUE.equals(p[6]) || intOf(p[5]) == 1));
        if (Boolean.TRUE.equals(p[7])) {
            sql.append(" AND EXISTS (SELECT ContactLinks.Code FROM ContactLinks WHERE ContactLinks.TableRefCode"
                    + " = Contact.Code AND ContactLinks.ContactCodeTo = ? AND ContactLinks.LinkTypeLinked >= 2"
                    + " AND ContactLinks.Status < 128)");
            args.add(intOf(p[1]));
        } else if (!Boolean.TRUE.equals(p[6]) && p[2] != null && ((String) p[2]).trim().length() > 0) {
            String separator = p[3] == null ? "," : p[3].toString();
            StringBuilder in = new StringBuilder();
            for (String code : ((String) p[2]).split(java.util.regex.Pattern.quote(separator))) {
                if (code.trim().length() == 0)
                    continue;
                in.append(in.length() == 0 ? "?" : ", ?");
                args.add(Integer.parseInt(code.trim()));
            }
            sql.append(" AND Contact.Code IN (").append(in).append(")");
        }
        sql.append(" ORDER BY UCASE(Contact.Name), UCASE(Contact.Surname)");
        return query(con, sql.toString(), args.toArray());
    }

    /** (short isGroup, int contactCode, int user) */
    private List<Object[]> selectJournalActivities(Connection con, Object[] p) throws SQLException {
        return query(con, "SELECT Code, ActivityType, IsGroup, ContactCode, Subject, StartDate, Status, ItemUserCode,"
                + " ParentItemCode, DueDate, Priority, Notes, BitFlags FROM JournalActivity"
                + " WHERE IsGroup = ? AND ContactCode = ? AND UserCode = ? ORDER BY StartDate DESC",
                intOf(p[0]), intOf(p[1]), intOf(p[2]));
    }

    /**
     * (short isGroup, int contactCode, String email1, String email2, String email3, int user):
     * the e-mails filed under the contact or sent from or to one of its addresses.
     */
    private List<Object[]> selectEmailJournalActivities(Connection con, Object[] p) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        args.add(intOf(p[0]));
        args.add(intOf(p[5]));
        args.add(intOf(p[1]));
        StringBuilder sql = new StringBuilder("SELECT Code, ActivityType, IsGroup, ContactCode, Subject, MessageDate,"
                + " Status, SenderUserCode, TableRefCode, BitFlags FROM EmailActivity"
                + " WHERE IsGroup = ? AND UserCode = ? AND (ContactCode = ?");
        for (int i = 2; i <= 4; i++) {
            if (p[i] != null) {
                sql.append(" OR UCASE(EmailAddress) = ?");
                args.add(((String) p[i]).toUpperCase());
            }
        }
        sql.append(") ORDER BY MessageDate DESC");
        return query(con, sql.toString(), args.toArray());
    }

    /** (String name, String surname): the session user's live contacts of that name */
    private List<Object[]> contactExists(Connection con, Object[] p) throws SQLException {
        return query(con, "SELECT Code FROM Contact WHERE TableRef = 100 AND TableRefCode = ? AND Status < 128"
                + " AND COALESCE(Name, '') = ? AND COALESCE(Surname, '') = ?",
                pool.getUserIDCode(), p[0] == null ? "" : p[0], p[1] == null ? "" : p[1]);
    }

    // ------------------------------------------------------------------ writes

    /** (short trx: 0 add, 1 update; contact fields; three address blocks): the new code on add */
    private Integer contactTrx(Connection con, Object[] p) throws SQLException {
        if (p.length != 1 + CONTACT_FIELDS.length + 3 * ADDRESS_FIELDS.length)
            throw new SQLException("GV_ABContact_Trx_630 takes " + (1 + CONTACT_FIELDS.length
                    + 3 * ADDRESS_FIELDS.length) + " parameters, not " + p.length);
        int trx = intOf(p[0]);
        int owner = intOf(p[2]);
        checkWrite(con, owner);
        if (query(con, "SELECT Code FROM Users WHERE Code = ?", owner).isEmpty())
            throw new SQLException("no user " + owner);
        if (trx == 0) {
            int code = nextCode("Contact");
            Object[] values = slice(p, 1, CONTACT_FIELDS.length);
            values[0] = code;
            update(con, "INSERT INTO Contact (TableRef, CreatedUserCode, UserCode, " + String.join(", ", CONTACT_FIELDS)
                    + ") VALUES (100, ?, ?" + repeat(", ?", CONTACT_FIELDS.length) + ")",
                    concat(new Object[]{pool.getUserIDCode(), owner}, values));
            for (int type = 0; type < 3; type++) {
                Object[] address = slice(p, 1 + CONTACT_FIELDS.length + type * ADDRESS_FIELDS.length,
                        ADDRESS_FIELDS.length);
                address[0] = nextCode("Address");
                update(con, "INSERT INTO Address (TableRef, TableRefCode, UserCode, RecordType, "
                        + String.join(", ", ADDRESS_FIELDS) + ") VALUES (0, ?, ?, ?" + repeat(", ?",
                        ADDRESS_FIELDS.length) + ")", concat(new Object[]{code, owner, type}, address));
            }
            return code;
        }
        if (trx != 1)
            throw new SQLException("unknown transaction " + trx);
        int code = intOf(p[1]);
        Object[] values = slice(p, 3, CONTACT_FIELDS.length - 2);
        if (update(con, "UPDATE Contact SET " + assignments(CONTACT_FIELDS, 2)
                + ", LastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ? AND TableRef = 100",
                concat(values, new Object[]{code, owner})) == 0)
            throw new SQLException("no contact " + code + " in the address book of user " + owner);
        for (int type = 0; type < 3; type++) {
            Object[] address = slice(p, 2 + CONTACT_FIELDS.length + type * ADDRESS_FIELDS.length,
                    ADDRESS_FIELDS.length - 1);
            update(con, "UPDATE Address SET " + assignments(ADDRESS_FIELDS, 1)
                    + " WHERE TableRefCode = ? AND TableRef = 0 AND RecordType = ?",
                    concat(address, new Object[]{code, type}));
        }
        return 0;
    }

    /** (short column id, int contactCode, String value, int user, int unused) */
    private Integer updateInPlace(Connection con, Object[] p) throws SQLException {
        int id = intOf(p[0]);
        int code = intOf(p[1]);
        int user = intOf(p[3]);
        checkWrite(con, user);
        Object value = p[2];
        String contactColumn = null;
        String addressColumn = null;
        if (id == 31) {
            contactColumn = "FollowUpFlag";
            value = value == null ? 0 : Integer.valueOf(Integer.parseInt(value.toString().trim()));
        } else if (id == 33) {
            contactColumn = "CategoryLinks";
        } else if (id == 34) {
            contactColumn = "Notes";
        } else if (id == 36) {
            contactColumn = "Company";
        } else if (id >= 40 && id <= 51) {
            addressColumn = new String[]{"Phone", "Fax", "Email", "Url"}[(id - 40) / 3];
        } else {
            throw new SQLException("no column with id " + id);
        }
        int count;
        if (contactColumn != null) {
            count = update(con, "UPDATE Contact SET " + contactColumn + " = ?, LastModifiedDate = CURRENT_TIMESTAMP"
                    + " WHERE Code = ? AND TableRefCode = ? AND TableRef = 100", value, code, user);
        } else {
            count = update(con, "UPDATE Address SET " + addressColumn + " = ? WHERE TableRef = 0 AND TableRefCode = ?"
                    + " AND UserCode = ? AND RecordType = ?", value, code, user, (id - 40) % 3);
            update(con, "UPDATE Contact SET LastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ?", code);
        }
        if (count == 0)
            throw new SQLException("no contact " + code + " in the address book of user " + user);
        return 0;
    }

    /** (short unused, int contactCode, short andMask, short orMask, int user) */
    private Integer updateContactBitFlags(Connection con, Object[] p) throws SQLException {
        int user = intOf(p[4]);
        checkWrite(con, user);
        if (update(con, "UPDATE Contact SET BitFlags = BITOR(BITAND(BitFlags, ?), ?),"
                + " LastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ? AND TableRef = 100",
                intOf(p[2]), intOf(p[3]), intOf(p[1]), user) == 0)
            throw new SQLException("no contact " + p[1]);
        return 0;
    }

    /**
     * (short trx: 0 delete, 10 undelete; int contactCode; int user). A delete marks the contact,
     * its links both ways, file attachments and alerts deleted; an undelete brings them back.
     */
    private Integer deleteUndeleteContact(Connection con, Object[] p) throws SQLException {
        int trx = intOf(p[0]);
        int code = intOf(p[1]);
        int user = intOf(p[2]);
        checkWrite(con, user);
        if (trx != 0 && trx != 10)
            throw new SQLException("unknown transaction " + trx);
        String set = trx == 0 ? " SET Status = 128 WHERE Status < 128 AND " : " SET Status = 0 WHERE Status >= 128 AND ";
        if (update(con, "UPDATE Contact" + set + "Code = ? AND TableRefCode = ? AND TableRef = 100", code, user) == 0)
            throw new SQLException("no contact " + code + " to " + (trx == 0 ? "delete" : "undelete"));
        update(con, "UPDATE ContactLinks" + set + "((TableRef = 0 AND TableRefCode = ?) OR ContactCodeTo = ?)"
                + " AND UserCode = ?", code, code, user);
        update(con, "UPDATE ContactFileAttachments" + set + "TableRef = 0 AND TableRefCode = ?", code);
        update(con, "UPDATE Alert" + set + "TableRef = 0 AND TableRefCode = ? AND UserCode = ?", code, user);
        return 0;
    }

    /**
     * (short trx: 1 same book, 0 other book; int contactCode; int fromUser; int toUser; short
     * recordType, -1 keeps it). Within a book the contact is retyped and shown on the root;
     * into another book it goes with its addresses and leaves its links behind.
     */
    private Integer moveContact(Connection con, Object[] p) throws SQLException {
        int trx = intOf(p[0]);
        int code = intOf(p[1]);
        int from = intOf(p[2]);
        int to = intOf(p[3]);
        int recordType = intOf(p[4]);
        checkWrite(con, from);
        if (trx == 1 || from == to) {
            if (update(con, "UPDATE Contact SET RecordType = CASEWHEN(? = -1, RecordType, ?),"
                    + " BitFlags = BITOR(BitFlags, 1), LastModifiedDate = CURRENT_TIMESTAMP"
                    + " WHERE Code = ? AND TableRefCode = ? AND TableRef = 100 AND Status < 128",
                    recordType, recordType, code, from) == 0)
                throw new SQLException("no contact " + code);
            return 0;
        }
        checkWrite(con, to);
        if (update(con, "UPDATE Contact SET TableRefCode = ?, UserCode = ?, RecordType = CASEWHEN(? = -1, RecordType, ?),"
                + " LastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ? AND TableRef = 100"
                + " AND Status < 128", to, to, recordType, recordType, code, from) == 0)
            throw new SQLException("no contact " + code + " in the address book of user " + from);
        update(con, "UPDATE Address SET UserCode = ? WHERE TableRef = 0 AND TableRefCode = ?", to, code);
        update(con, "UPDATE BlobAttachments SET UserCode = ? WHERE TableRef = 0 AND TableRefCode = ?", to, code);
        update(con, "UPDATE ContactLinks SET Status = 128 WHERE ((TableRef = 0 AND TableRefCode = ?)"
                + " OR ContactCodeTo = ?) AND Status < 128", code, code);
        return 0;
    }

    /**
     * (short unused, int unused, int contactCode, int toUser, short recordType, -1 keeps it): a
     * copy of the contact with its addresses and photo in the user's book; returns its code.
     */
    private Integer copyContact(Connection con, Object[] p) throws SQLException {
        int source = intOf(p[2]);
        int to = intOf(p[3]);
        int recordType = intOf(p[4]);
        if (!canRead(con, ownerOf(con, source)))
            throw new SQLException("no read access to contact " + source);
        checkWrite(con, to);
        int code = nextCode("Contact");
        String columns = columns(CONTACT_FIELDS, 3);
        update(con, "INSERT INTO Contact (Code, TableRefCode, UserCode, RecordType, TableRef, CreatedUserCode, " + columns
                + ") SELECT ?, ?, ?, CASEWHEN(? = -1, RecordType, ?), 100, ?, " + columns
                + " FROM Contact WHERE Code = ? AND TableRef = 100 AND Status < 128",
                code, to, to, recordType, recordType, pool.getUserIDCode(), source);
        for (int type = 0; type < 3; type++) {
            String addressColumns = columns(ADDRESS_FIELDS, 1);
            update(con, "INSERT INTO Address (Code, TableRef, TableRefCode, UserCode, RecordType, " + addressColumns
                    + ") SELECT ?, 0, ?, ?, RecordType, " + addressColumns
                    + " FROM Address WHERE TableRef = 0 AND TableRefCode = ? AND RecordType = ?",
                    nextCode("Address"), code, to, source, type);
        }
        for (Object[] photo : query(con, "SELECT Code FROM BlobAttachments WHERE TableRef = 0 AND TableRefCode = ?",
                source))
            update(con, "INSERT INTO BlobAttachments (Code, TableRef, TableRefCode, UserCode, ObjectType, ObjectData,"
                    + " BitFlags) SELECT ?, 0, ?, ?, ObjectType, ObjectData, BitFlags FROM BlobAttachments"
                    + " WHERE Code = ?", nextCode("BlobAttachments"), code, to, photo[0]);
        return code;
    }

    /** (short unused, String user codes separated by commas): the books the session user has open */
    private Integer updateActiveModuleUsers(Connection con, Object[] p) throws SQLException {
        update(con, "DELETE FROM ActiveModuleUsers WHERE UserCode = ?", pool.getUserIDCode());
        if (p[1] != null)
            for (String code : ((String) p[1]).split(","))
                if (code.trim().length() > 0)
                    update(con, "INSERT INTO ActiveModuleUsers (UserCode, ModuleUserCode) VALUES (?, ?)",
                            pool.getUserIDCode(), Integer.parseInt(code.trim()));
        return 0;
    }

    // ------------------------------------------------------------------ helpers

    private int nextCode(String table) throws SQLException {
        int code = database.getTableManager().getNextLocalIdentity(table);
        if (code == 0)
            throw new SQLException("no code for a new row of " + table);
        return code;
    }

    private static List<Object[]> query(Connection con, String sql, Object... args) throws SQLException {
        PreparedStatement ps = prepare(con, sql, args);
        try {
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            List<Object[]> rows = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[meta.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                    if (row[i] instanceof Timestamp)
                        row[i] = new java.util.Date(((Timestamp) row[i]).getTime());
                }
                rows.add(row);
            }
            return rows;
        } finally {
            ps.close();
        }
    }

    private static int update(Connection con, String sql, Object... args) throws SQLException {
        PreparedStatement ps = prepare(con, sql, args);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] args) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            if (value == null)
                ps.setNull(i + 1, Types.VARCHAR);
            else if (value instanceof java.util.Date)
                ps.setTimestamp(i + 1, new Timestamp(((java.util.Date) value).getTime()));
            else if (value instanceof Character)
                ps.setString(i + 1, value.toString());
            else
                ps.setObject(i + 1, value);
        }
        return ps;
    }

    private static int intOf(Object value) {
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        return value == null ? 0 : Integer.parseInt(value.toString().trim());
    }

    private static Object[] slice(Object[] p, int from, int count) {
        Object[] part = new Object[count];
        System.arraycopy(p, from, part, 0, count);
        return part;
    }

    private static Object[] concat(Object[] a, Object[] b) {
        Object[] all = new Object[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String repeat(String s, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(s);
        return sb.toString();
    }

    /** "A, B" for the fields from index first on */
    private static String columns(String[] fields, int first) {
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < fields.length; i++)
            sb.append(i == first ? "" : ", ").append(fields[i]);
        return sb.toString();
    }

    /** "A = ?, B = ?" for the fields from index first on */
    private static String assignments(String[] fields, int first) {
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < fields.length; i++)
            sb.append(i == first ? "" : ", ").append(fields[i]).append(" = ?");
        return sb.toString();
    }
}
