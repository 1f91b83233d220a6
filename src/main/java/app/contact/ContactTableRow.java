package app.contact;

import com.uvc.database.RemoteProcedureInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row of the Contact table. The fields follow the columns (Name is firstName, Surname
 * lastName, TableRefCode the owner's userCode, DateOfBirth birthday). Columns marked dirty are
 * the ones an update writes.
 */
public class ContactTableRow {

    /** The columns in the order setParamValues sends them to the server. */
    static final String[] COLUMNS = {"Code", "TableRefCode", "RecordType", "Title", "Name", "MiddleName",
            "Surname", "NickName", "Company", "Occupation", "DisplayName", "Status", "BitFlags", "PersonalFlag",
            "HomeFlag", "BusinessFlag", "OtherFlag", "DateOfBirth", "Notes", "AccessType", "CategoryLinks",
            "ContactLinks", "MailingAddressType", "CustomFieldValues"};

    public int code;
    public int tableRef = 100;
    public int userCode;
    public int recordType;
    public int title = -1;
    public String firstName = "";
    public String middleName = "";
    public String lastName = "";
    public String nickName = "";
    public String company = "";
    public String occupation = "";
    public String displayName = "";
    public int status;
    public int bitFlags;
    public boolean personalFlag = true;
    public boolean homeFlag = true;
    public boolean businessFlag = true;
    public boolean otherFlag = true;
    public Date birthday;
    public String notes;
    public int accessType;
    public String categoryLinks = "";
    public String contactLinks = "";
    public int mailingAddressType;
    public String customFieldValues;
    /** CreatedUserCode: who made the contact; written by a local add only (the server takes its session user). */
    public int createdUserCode;
    /** The row's index in a result being read; -1 for a record not read from one. */
    public int recordIndex = -1;
    /** What an import takes over from the imported card: fields, notes, links and categories. */
    public boolean importFields;
    public boolean importNotes;
    public boolean importLinks;
    public boolean importCategories;

    private final Set<String> dirtyColumns = new HashSet<String>();

    private Object value(int column) {
        switch (column) {
            case 0: return code;
            case 1: return userCode;
            case 2: return (short) recordType;
            case 3: return (short) title;
            case 4: return firstName;
            case 5: return middleName;
            case 6: return lastName;
            case 7: return nickName;
            case 8: return company;
            case 9: return occupation;
            case 10: return displayName;
            case 11: return (short) status;
            case 12: return (short) bitFlags;
            case 13: return personalFlag;
            case 14: return homeFlag;
            case 15: return businessFlag;
            case 16: return otherFlag;
            case 17: return birthday;
            case 18: return notes;
            case 19: return (short) accessType;
            case 20: return categoryLinks;
            case 21: return contactLinks;
            case 22: return (short) mailingAddressType;
            default: return customFieldValues;
        }
    }

    /** The values of all columns, in the order of COLUMNS. */
    private Object[] values() {
        Object[] values = new Object[COLUMNS.length];
        for (int i = 0; i < values.length; i++)
            values[i] = value(i);
        return values;
    }

    /** The number of parameters setParamValues sets. */
    public int getNumFields() {
        return COLUMNS.length;
    }

    public void setParamValues(RemoteProcedureInterface rpi, int startIndex) {
        for (int i = 0; i < COLUMNS.length; i++)
            setParam(rpi, startIndex + i, value(i));
    }

    public void setAllFieldsDirty(boolean dirty) {
        dirtyColumns.clear();
        if (dirty)
            for (String column : COLUMNS)
                dirtyColumns.add(column.toUpperCase());
    }

    public void setFieldDirty(String column, boolean dirty) {
        if (dirty)
            dirtyColumns.add(column.toUpperCase());
        else
            dirtyColumns.remove(column.toUpperCase());
    }

    /** Inserts the row with its table reference, creator and dirty columns. */
    public int executeAdd(Connection con, String table) throws SQLException {
        return insert(con, table, "TableRef, CreatedUserCode, Code, TableRefCode, UserCode", new ArrayList<Object>(Arrays.<Object>asList(
                tableRef, createdUserCode == 0 ? null : Integer.valueOf(createdUserCode), code, userCode, userCode)),
                COLUMNS, 2, dirtyColumns, values());
    }

    /**
     * Updates the dirty columns, plus extraSet (e.g. "localLastModifiedDate = CURRENT_TIMESTAMP"),
     * of the row with this code; nothing when no column is dirty.
     */
    public int executeUpdate(Connection con, String table, String extraSet) throws SQLException {
        return update(con, table, COLUMNS, 2, dirtyColumns, values(), extraSet, code);
    }

    /** An INSERT of the key columns and values, then of the dirty columns from index first on. */
    static int insert(Connection con, String table, String keyColumns, List<Object> values, String[] columns, int first,
                      Set<String> dirty, Object[] row) throws SQLException {
        StringBuilder names = new StringBuilder(keyColumns);
        StringBuilder marks = new StringBuilder(String.join(", ", Collections.nCopies(values.size(), "?")));
        for (int i = first; i < columns.length; i++) {
            if (dirty.contains(columns[i].toUpperCase())) {
                names.append(", ").append(columns[i]);
                marks.append(", ?");
                values.add(row[i]);
            }
        }
        return execute(con, "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", values);
    }

    /** An UPDATE of the dirty columns from index first on, plus extraSet, of the row with the code. */
    static int update(Connection con, String table, String[] columns, int first, Set<String> dirty,
                      Object[] row, String extraSet, int code) throws SQLException {
        StringBuilder set = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (int i = first; i < columns.length; i++) {
            if (dirty.contains(columns[i].toUpperCase())) {
                set.append(set.length() == 0 ? "" : ", ").append(columns[i]).append(" = ?");
                values.add(row[i]);
            }
        }
        if (set.length() == 0)
            return 0;
        if (extraSet != null && extraSet.length() > 0)
            set.append(", ").append(extraSet);
        values.add(code);
        return execute(con, "UPDATE " + table + " SET " + set + " WHERE Code = ?", values);
    }

    static void setParam(RemoteProcedureInterface rpi, int index, Object value) {
        if (value instanceof Integer)
            rpi.setParamValue(index, ((Integer) value).intValue());
        else if (value instanceof Short)
            rpi.setParamValue(index, ((Short) value).shortValue());
        else if (value instanceof Boolean)
            rpi.setParamValue(index, ((Boolean) value).booleanValue());
        else if (value instanceof Date)
            rpi.setParamValue(index, (Date) value);
        else
            rpi.setParamValue(index, (String) value);
    }

    /** Runs the statement with the values as its parameters, in order. */
    static int execute(Connection con, String sql, List<Object> values) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                Object value = values.get(i);
                if (value instanceof Date)
                    ps.setTimestamp(i + 1, new Timestamp(((Date) value).getTime()));
                else
                    ps.setObject(i + 1, value);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
