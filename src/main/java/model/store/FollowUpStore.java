package model.store;

import com.uvc.database.LocalDatabaseManager;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * Stores the follow-up of a contact: its status, note and date on the contact row, and an alert
 * row that fires at the follow-up date. The server names no procedure for this, so the write goes
 * to the contact database through the local database manager.
 */
public class FollowUpStore
{

    /**
     * Sets the follow-up of contact contactCode in userCode's book and, when it has a date, adds
     * an alert of type alertType for it (tableRef 0 is a contact; alertCode 0 takes a new code).
     * reminder is the dialog's reminder choice; the alert itself is the reminder, so it is not
     * stored. Returns whether the contact row was found and everything was written.
     */
    public static boolean insert(GlobalPoolInterface gp, int alertType, int alertCode, int tableRef, int contactCode, int status, Date date, String message, Object reminder, int userCode)
    {
        LocalDatabaseManager db = gp.getLocalDatabaseManager();
        Connection con = db.getPooledConnection(null, "FollowUpStore.insert");
        boolean ok = false;
        try
        {
            PreparedStatement ps = con.prepareStatement("UPDATE Contact SET FollowUpFlag = ?, FollowUpMessage = ?, FollowUpDate = ?,"
                    + " localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?");
            ps.setShort(1, (short)status);
            ps.setString(2, message);
            if(date == null)
                ps.setNull(3, Types.TIMESTAMP);
            else
                ps.setTimestamp(3, new Timestamp(date.getTime()));
            ps.setInt(4, contactCode);
            ps.setInt(5, userCode);
            ok = ps.executeUpdate() > 0;
            ps.close();
            if(ok && date != null)
            {
                int code = alertCode != 0 ? alertCode : db.getTableManager().getNextLocalIdentity("Alert");
                ps = con.prepareStatement("INSERT INTO Alert (Code, TableRef, TableRefCode, UserCode, AlertType, AlertDate,"
                        + " Message, Status, localLastModifiedDate) VALUES (?, ?, ?, ?, ?, ?, ?, 0, CURRENT_TIMESTAMP)");
                ps.setInt(1, code);
                ps.setShort(2, (short)tableRef);
                ps.setInt(3, contactCode);
                ps.setInt(4, userCode);
                ps.setShort(5, (short)alertType);
                ps.setTimestamp(6, new Timestamp(date.getTime()));
                ps.setString(7, message);
                ok = code != 0 && ps.executeUpdate() > 0;
                ps.close();
            }
        }
        catch(Throwable e)
        {
            UVCLogger.log(e, "FollowUpStore.insert: " + e, true);
            ok = false;
        }
        db.releaseConnection(con, ok);
        if(ok)
        {
            Date now = Calendar.getInstance().getTime();
            db.getTableManager().updateLocalLastModifiedDate("Contact", now);
            if(date != null)
                db.getTableManager().updateLocalLastModifiedDate("Alert", now);
        }
        return ok;
    }
}
