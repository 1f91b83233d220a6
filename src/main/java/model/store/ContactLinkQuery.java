package model.store;

import com.uvc.core.AbstractApplication;
import com.uvc.database.LocalDatabaseManager;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import data.query.ContactQueryBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.ContactGroupLink;

/**
 * The group links (ContactLinks rows) of one contact. Direction 0 reads the groups the contact is
 * a member of, direction 1 the members of the contact as a group. Each row gives the link's code,
 * the code of the contact at the other end and the link type (0 = not linked).
 */
public class ContactLinkQuery extends ContactQueryBase
{

    /**
     * queryType 0 is the only query; tableRef 0 selects contact links.
     */
    public ContactLinkQuery(int queryType, int direction, int tableRef, int contactCode, int userCode, AbstractApplication application)
    {
        super(userCode, application, true, tableNames, procedureNames);
        this.direction = direction;
        this.tableRef = tableRef;
        this.contactCode = contactCode;
    }

    public ResultSetInterface executeLocal()
    {
        try
        {
            PreparedStatement ps = prepareQuery(direction == 0 ?
                    "SELECT Code, ContactCodeTo, LinkType FROM ContactLinks WHERE TableRef = ? AND TableRefCode = ? AND UserCode = ? AND Status < 128" :
                    "SELECT Code, TableRefCode, LinkType FROM ContactLinks WHERE TableRef = ? AND ContactCodeTo = ? AND UserCode = ? AND Status < 128");
            ps.setShort(1, (short)tableRef);
            ps.setInt(2, contactCode);
            ps.setInt(3, userCode);
            setResultSource(ps);
            return this;
        }
        catch(Throwable e)
        {
            UVCLogger.log(e, "ContactLinkQuery: " + e, true);
            hasError = true;
            close();
            return null;
        }
    }

    /**
     * The server hands out all links of the user's book (LinkType, TableRefCode, ContactCodeTo,
     * Code); the ones of this contact are kept in the local query's column order.
     */
    public ResultSetInterface fetchRemote()
    {
        RemoteProcedureInterface rm = application.getRemoteProcedure(procedureNames[0], 1, null);
        rm.setParamValue(0, userCode);
        if(rm.executeQuery(false) != 0)
        {
            UVCLogger.log(null, "ContactLinkQuery failed: " + rm, false);
            rm.close();
            return null;
        }
        LinkRows rows = new LinkRows();
        while(rm.moveNext())
        {
            int member = rm.getLong(1);
            int group = rm.getLong(2);
            if(direction == 0 ? member == contactCode : group == contactCode)
                rows.add(rm.getLong(3), direction == 0 ? group : member, rm.getShort(0));
        }
        rm.close();
        return rows;
    }

    /**
     * Writes one link by its code: trx 0 adds it (link.id gets the new code), 1 stores its link
     * type, 2 deletes it. tableRef is 0 for contact links and userCode the book's owner. Returns
     * whether the row was written. The server names no procedure for this, so the write goes to
     * the contact database through the local database manager.
     */
    public static boolean execute(GlobalPoolInterface gp, int trx, int tableRef, ContactGroupLink link, int userCode)
    {
        LocalDatabaseManager db = gp.getLocalDatabaseManager();
        int code = trx == 0 ? db.getTableManager().getNextLocalIdentity("ContactLinks") : link.id;
        if(code == 0)
            return false;
        Connection con = db.getPooledConnection(null, "ContactLinkQuery.execute");
        boolean ok = false;
        try
        {
            PreparedStatement ps;
            if(trx == 0)
            {
                ps = con.prepareStatement("INSERT INTO ContactLinks (Code, TableRef, TableRefCode, ContactCodeTo, LinkType, LinkTypeLinked,"
                        + " UserCode, Status, localLastModifiedDate) VALUES (?, ?, ?, ?, ?, ?, ?, 0, CURRENT_TIMESTAMP)");
                ps.setInt(1, code);
                ps.setShort(2, (short)tableRef);
                ps.setInt(3, link.contactCode);
                ps.setInt(4, link.groupCode);
                ps.setShort(5, (short)link.linkType);
                ps.setShort(6, (short)link.linkType);
                ps.setInt(7, userCode);
            }
            else
            if(trx == 1)
            {
                ps = con.prepareStatement("UPDATE ContactLinks SET LinkType = ?, LinkTypeLinked = ?, localLastModifiedDate = CURRENT_TIMESTAMP"
                        + " WHERE Code = ? AND UserCode = ? AND Status < 128");
                ps.setShort(1, (short)link.linkType);
                ps.setShort(2, (short)link.linkType);
                ps.setInt(3, code);
                ps.setInt(4, userCode);
            }
            else
            {
                ps = con.prepareStatement("UPDATE ContactLinks SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP"
                        + " WHERE Code = ? AND UserCode = ? AND Status < 128");
                ps.setInt(1, code);
                ps.setInt(2, userCode);
            }
            ok = ps.executeUpdate() > 0;
            ps.close();
        }
        catch(Throwable e)
        {
            UVCLogger.log(e, "ContactLinkQuery.execute: " + e, true);
            ok = false;
        }
        db.releaseConnection(con, ok);
        if(ok)
        {
            if(trx == 0)
                link.id = code;
            db.getTableManager().updateLocalLastModifiedDate("ContactLinks", Calendar.getInstance().getTime());
        }
        return ok;
    }

    /**
     * Rows kept in memory, read like the local query: 0 code, 1 other contact, 2 link type.
     */
    private static class LinkRows implements ResultSetInterface
    {

        void add(int code, int other, short linkType)
        {
            rows.add(new int[] {code, other, linkType});
        }

        public boolean moveNext()
        {
            return ++position < rows.size();
        }

        public int getLong(int column)
        {
            return rows.get(position)[column];
        }

        public short getShort(int column)
        {
            return (short)getLong(column);
        }

        public String getString(int column)
        {
            return Integer.toString(getLong(column));
        }

        public String getStringNoNull(int column)
        {
            return getString(column);
        }

        public boolean getBoolean(int column)
        {
            return getLong(column) != 0;
        }

        public java.util.Date getDate(int column)
        {
            return null;
        }

        public byte[] getBlob(int column)
        {
            return null;
        }

        public void close()
        {
            rows.clear();
        }

        private final List<int[]> rows = new ArrayList<int[]>();
        private int position = -1;
    }

    private static final String tableNames[] = {"ContactLinks"};
    private static final String procedureNames[] = {"GV_SelectUserContactLinks_210"};

    private final int direction;
    private final int tableRef;
    private final int contactCode;
}
