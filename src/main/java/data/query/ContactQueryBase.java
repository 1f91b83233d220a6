package data.query;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base of the module's queries. execute() reads the local cache when local caching is on and the
 * client works offline or the query's tables are up to date for the user; otherwise it calls the
 * server. A local query is its own result set: after setResultSource the column reads (0-based)
 * go to the JDBC result.
 */
public abstract class ContactQueryBase implements ResultSetInterface {

    protected int userCode;
    protected GlobalPoolInterface application;
    protected boolean hasError;

    private final boolean allowLocal;
    private final String[] tableNames;
    private Connection connection;
    private PreparedStatement statement;
    private ResultSet resultSet;

    protected ContactQueryBase(int userCode, AbstractApplication a, boolean allowLocal, String[] tableNames,
                               String[] procedureNames) {
        this.userCode = userCode;
        this.application = a.getGlobalPool();
        this.allowLocal = allowLocal;
        this.tableNames = tableNames;
    }

    public abstract ResultSetInterface executeLocal();

    public abstract ResultSetInterface fetchRemote();

    /** The rows of the query, or null when it failed. */
    public ResultSetInterface execute() {
        hasError = false;
        ResultSetInterface result;
        if (allowLocal && application.isLocalCachingEnabled() && (application.isWorkingOffline()
                || !application.getLocalDatabaseManager().getTableManager().isAnyTableDirty(userCode, tableNames)))
            result = executeLocal();
        else
            result = fetchRemote();
        return hasError ? null : result;
    }

    /** A statement on a cache connection that this query keeps until close(). */
    protected PreparedStatement prepareQuery(String sql) throws SQLException {
        connection = application.getLocalDatabaseManager().getPooledConnection(null, toString());
        statement = connection.prepareStatement(sql);
        return statement;
    }

    protected void setResultSource(PreparedStatement source) throws SQLException {
        resultSet = source.executeQuery();
    }

    public boolean moveNext() {
        try {
            return resultSet != null && resultSet.next();
        } catch (SQLException e) {
            UVCLogger.log(e, toString() + ": " + e, false);
            return false;
        }
    }

    public int getLong(int column) {
        try {
            return resultSet.getInt(column + 1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public short getShort(int column) {
        try {
            return resultSet.getShort(column + 1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString(int column) {
        try {
            return resultSet.getString(column + 1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getStringNoNull(int column) {
        String value = getString(column);
        return value == null ? "" : value;
    }

    public boolean getBoolean(int column) {
        try {
            return resultSet.getBoolean(column + 1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public java.util.Date getDate(int column) {
        try {
            java.sql.Timestamp value = resultSet.getTimestamp(column + 1);
            return value == null ? null : new java.util.Date(value.getTime());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getBlob(int column) {
        try {
            return resultSet.getBytes(column + 1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the result and statement and hands the connection back; reads change nothing. */
    public void close() {
        try {
            if (resultSet != null)
                resultSet.close();
            if (statement != null)
                statement.close();
        } catch (SQLException e) {
            UVCLogger.log(e, toString() + ": " + e, false);
        }
        resultSet = null;
        statement = null;
        if (connection != null)
            application.getLocalDatabaseManager().releaseConnection(connection, true);
        connection = null;
    }
}
