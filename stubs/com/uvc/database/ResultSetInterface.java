/* Stand-in for the client framework's result set: rows read by 0-based column index. */
package com.uvc.database;

public interface ResultSetInterface {

    boolean moveNext();

    /** Integer columns; the framework hands them out as int. */
    int getLong(int column);

    short getShort(int column);

    String getString(int column);

    /** "" instead of null. */
    String getStringNoNull(int column);

    boolean getBoolean(int column);

    java.util.Date getDate(int column);

    byte[] getBlob(int column);

    void close();
}
