/* Stand-in for the client framework's call of a stored procedure on the groupware server. */
package com.uvc.database;

/**
 * Parameters are numbered from 0. The execute methods return 0 for success (executeSqlWithPKey
 * returns the new key, 0 for failure); the rows of a query are then read through
 * ResultSetInterface.
 */
public interface RemoteProcedureInterface extends ResultSetInterface {

    void setParamValue(int index, int value);

    void setParamValue(int index, short value);

    void setParamValue(int index, String value);

    void setParamValue(int index, char value);

    void setParamValue(int index, boolean value);

    void setParamValue(int index, java.util.Date value);

    void setRecordReqCount(int count);

    void setShowWarningMessage(boolean show);

    int executeQuery(boolean withKey);

    int executeSql(int mode);

    int executeSqlWithPKey();

    void executeSqlNoWait(int mode);
}
