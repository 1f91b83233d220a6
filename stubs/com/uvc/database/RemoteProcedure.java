/* Stand-in for the client framework's remote procedure call: collects the parameters, runs the
   procedure on the stand-in server (ContactServer) and holds the rows it returns. */
package com.uvc.database;

import java.util.ArrayList;
import java.util.List;

public class RemoteProcedure implements RemoteProcedureInterface {

    private final ContactServer server;
    private final String name;
    private final Object[] params;
    private boolean showWarningMessage = true;
    private List<Object[]> rows = new ArrayList<Object[]>();
    private int row = -1;

    public RemoteProcedure(ContactServer server, String name, int paramCount) {
        this.server = server;
        this.name = name;
        this.params = new Object[paramCount];
    }

    public void setParamValue(int index, int value) {
        params[index] = value;
    }

    public void setParamValue(int index, short value) {
        params[index] = value;
    }

    public void setParamValue(int index, String value) {
        params[index] = value;
    }

    public void setParamValue(int index, char value) {
        params[index] = value;
    }

    public void setParamValue(int index, boolean value) {
        params[index] = value;
    }

    public void setParamValue(int index, java.util.Date value) {
        params[index] = value;
    }

    /** The stand-in hands over all rows at once. */
    public void setRecordReqCount(int count) {
    }

    public void setShowWarningMessage(boolean show) {
        showWarningMessage = show;
    }

    @SuppressWarnings("unchecked")
    public int executeQuery(boolean withKey) {
        rows = new ArrayList<Object[]>();
        row = -1;
        try {
            Object result = server.call(name, params.clone());
            if (result instanceof List)
                rows = (List<Object[]>) result;
            return 0;
        } catch (Exception e) {
            warn(e);
            return -1;
        }
    }

    public int executeSql(int mode) {
        try {
            server.call(name, params.clone());
            return 0;
        } catch (Exception e) {
            warn(e);
            return -1;
        }
    }

    public int executeSqlWithPKey() {
        try {
            Object result = server.call(name, params.clone());
            return result instanceof Integer ? (Integer) result : 0;
        } catch (Exception e) {
            warn(e);
            return 0;
        }
    }

    public void executeSqlNoWait(int mode) {
        executeSql(mode);
    }

    private void warn(Exception e) {
        if (showWarningMessage)
            System.err.println(name + " failed: " + e.getMessage());
    }

    public boolean moveNext() {
        if (row + 1 >= rows.size())
            return false;
        row++;
        return true;
    }

    private Object value(int column) {
        return rows.get(row)[column];
    }

    public int getLong(int column) {
        Object v = value(column);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public short getShort(int column) {
        Object v = value(column);
        return v == null ? 0 : ((Number) v).shortValue();
    }

    public String getString(int column) {
        Object v = value(column);
        return v == null ? null : v.toString();
    }

    public String getStringNoNull(int column) {
        Object v = value(column);
        return v == null ? "" : v.toString();
    }

    public boolean getBoolean(int column) {
        Object v = value(column);
        return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).intValue() != 0;
    }

    public java.util.Date getDate(int column) {
        return (java.util.Date) value(column);
    }

    public byte[] getBlob(int column) {
        return (byte[]) value(column);
    }

    public void close() {
        rows = new ArrayList<Object[]>();
        row = -1;
    }

    @Override
    public String toString() {
        return name;
    }
}
