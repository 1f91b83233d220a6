package app.contact;

import com.uvc.database.RemoteProcedureInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row of the Address table: a contact's address, phones, e-mail and web page of one kind
 * (recordType 0, 1 or 2). The fields follow the columns (Address is street, Province state,
 * Url web, UserCode the owner's ownerUserCode, TableRefCode the contact's code).
 */
public class Address {

    /** The columns in the order setParamValues sends them to the server. */
    static final String[] COLUMNS = {"Code", "Address", "City", "Province", "ProvinceText", "PostalCode",
            "Country", "PhoneCountryCode", "Phone", "Phone2", "Fax", "Email", "Url", "PhoneExt", "PhoneExt2",
            "PhoneTemplate", "Notes"};

    public int code;
    public int tableRef;
    public int tableRefCode;
    public int ownerUserCode;
    public int recordType;
    public String street = "";
    public String city = "";
    public String state = "";
    public String provinceText = "";
    public String postalCode = "";
    public String country = "";
    public String phoneCountryCode = "";
    public String phone = "";
    public String phone2 = "";
    public String fax = "";
    public String email = "";
    public String web = "";
    public String phoneExt = "";
    public String phoneExt2 = "";
    public int phoneTemplate;
    public String notes;

    private final Set<String> dirtyColumns = new HashSet<String>();

    private Object value(int column) {
        switch (column) {
            case 0: return code;
            case 1: return street;
            case 2: return city;
            case 3: return state;
            case 4: return provinceText;
            case 5: return postalCode;
            case 6: return country;
            case 7: return phoneCountryCode;
            case 8: return phone;
            case 9: return phone2;
            case 10: return fax;
            case 11: return email;
            case 12: return web;
            case 13: return phoneExt;
            case 14: return phoneExt2;
            case 15: return (short) phoneTemplate;
            default: return notes;
        }
    }

    /** The values of all columns, in the order of COLUMNS. */
    private Object[] values() {
        Object[] values = new Object[COLUMNS.length];
        for (int i = 0; i < values.length; i++)
            values[i] = value(i);
        return values;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    /** The number of parameters setParamValues sets. */
    public int getNumFields() {
        return COLUMNS.length;
    }

    public void setParamValues(RemoteProcedureInterface rpi, int startIndex) {
        for (int i = 0; i < COLUMNS.length; i++)
            ContactTableRow.setParam(rpi, startIndex + i, value(i));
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

    /** Inserts the row with its keys and dirty columns. */
    public int executeAdd(Connection con, String table) throws SQLException {
        return ContactTableRow.insert(con, table, "Code, TableRef, TableRefCode, UserCode, RecordType", new ArrayList<Object>(
                Arrays.<Object>asList(code, tableRef, tableRefCode, ownerUserCode, recordType)), COLUMNS, 1, dirtyColumns, values());
    }

    /** Updates the dirty columns, plus extraSet, of the row with this code; nothing when none is dirty. */
    public int executeUpdate(Connection con, String table, String extraSet) throws SQLException {
        return ContactTableRow.update(con, table, COLUMNS, 1, dirtyColumns, values(), extraSet, code);
    }

    /** The address on lines: street, then city, state and postal code, then country. */
    public void appendTo(StringBuilder sb) {
        sb.append(format("\n"));
    }

    /** The address on one line, its parts separated by commas. */
    public void appendInline(StringBuilder sb) {
        sb.append(format(", "));
    }

    private String format(String separator) {
        StringBuilder sb = new StringBuilder();
        String[] parts = {street == null ? null : street.replace("\n", separator),
                join(join(city, state, ", "), postalCode, " "), country};
        for (String part : parts) {
            if (part == null || part.trim().length() == 0)
                continue;
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(part.trim());
        }
        return sb.toString();
    }

    private static String join(String a, String b, String separator) {
        boolean hasA = a != null && a.trim().length() > 0;
        boolean hasB = b != null && b.trim().length() > 0;
        return hasA && hasB ? a.trim() + separator + b.trim() : hasA ? a.trim() : hasB ? b.trim() : "";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        return sb.toString();
    }
}
