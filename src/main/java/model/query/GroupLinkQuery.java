package model.query;

import com.uvc.database.LocalDatabaseManager;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

import model.ContactGroupLink;
import model.store.ContactLinkQuery;

/**
 * Puts a contact into a group or takes it out, by the pair of codes rather than by link code.
 */
public class GroupLinkQuery
{

    /**
     * trx 4 links link.contactCode to group link.groupCode unless they are linked already (link.id
     * gets the link's code either way); trx 3 deletes their links. tableRef is 0 for contact links
     * and userCode the book's owner. Returns whether the pair is linked (4) or a link was deleted
     * (3). The server names no procedure for this, so it goes to the contact database through the
     * local database manager.
     */
    public static boolean execute(GlobalPoolInterface gp, int trx, int tableRef, ContactGroupLink link, int userCode)
    {
        LocalDatabaseManager db = gp.getLocalDatabaseManager();
        Connection con = db.getPooledConnection(null, "GroupLinkQuery.execute");
        boolean ok = false;
        int existing = 0;
        try
        {
            PreparedStatement ps;
            if(trx == 4)
            {
                ps = con.prepareStatement("SELECT Code FROM ContactLinks WHERE TableRef = ? AND TableRefCode = ? AND ContactCodeTo = ?"
                        + " AND UserCode = ? AND LinkType <> 0 AND Status < 128");
                ps.setShort(1, (short)tableRef);
                ps.setInt(2, link.contactCode);
                ps.setInt(3, link.groupCode);
                ps.setInt(4, userCode);
                ResultSet rs = ps.executeQuery();
                if(rs.next())
                    existing = rs.getInt(1);
                rs.close();
                ok = true;
            }
            else
            {
                ps = con.prepareStatement("UPDATE ContactLinks SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP"
                        + " WHERE TableRef = ? AND TableRefCode = ? AND ContactCodeTo = ? AND UserCode = ? AND Status < 128");
                ps.setShort(1, (short)tableRef);
                ps.setInt(2, link.contactCode);
                ps.setInt(3, link.groupCode);
                ps.setInt(4, userCode);
                ok = ps.executeUpdate() > 0;
            }
            ps.close();
        }
        catch(Throwable e)
        {
            UVCLogger.log(e, "GroupLinkQuery.execute: " + e, true);
            ok = false;
        }
        db.releaseConnection(con, ok);
        if(trx == 4)
        {
            if(!ok)
                return false;
            if(existing != 0)
            {
                link.id = existing;
                return true;
            }
            return ContactLinkQuery.execute(gp, 0, tableRef, link, userCode);
        }
        if(ok)
            db.getTableManager().updateLocalLastModifiedDate("ContactLinks", Calendar.getInstance().getTime());
        return ok;
    }
}
