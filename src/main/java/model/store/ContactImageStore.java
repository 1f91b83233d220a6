package model.store;

import com.uvc.database.LocalDatabaseManager;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

import model.ContactPhoto;

/**
 * Stores a contact's picture as its one BlobAttachments row (TableRef 0, TableRefCode the
 * contact). The server names no procedure for this, so the write goes to the contact database
 * through the local database manager.
 */
public class ContactImageStore
{

    /**
     * Writes photo.imageData for contact photo.contactId of book photo.userCode: replaces the
     * contact's picture, adds one (photo.photoId gets its code) or, when imageData is null,
     * deletes it. Returns whether it was written.
     */
    public static boolean save(GlobalPoolInterface gp, ContactPhoto photo)
    {
        LocalDatabaseManager db = gp.getLocalDatabaseManager();
        Connection con = db.getPooledConnection(null, "ContactImageStore.save");
        boolean ok = false;
        int code = 0;
        try
        {
            PreparedStatement ps;
            if(photo.imageData == null)
            {
                ps = con.prepareStatement("DELETE FROM BlobAttachments WHERE TableRef = 0 AND TableRefCode = ?");
                ps.setInt(1, photo.contactId);
                ps.executeUpdate();
                ps.close();
                ok = true;
            }
            else
            {
                ps = con.prepareStatement("UPDATE BlobAttachments SET ObjectType = ?, ObjectData = ?, BitFlags = ?, UserCode = ?,"
                        + " localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = 0 AND TableRefCode = ?");
                ps.setShort(1, photo.photoType);
                ps.setBytes(2, photo.imageData);
                ps.setShort(3, photo.photoFlags);
                ps.setInt(4, photo.userCode);
                ps.setInt(5, photo.contactId);
                ok = ps.executeUpdate() > 0;
                ps.close();
                if(!ok)
                {
                    code = db.getTableManager().getNextLocalIdentity("BlobAttachments");
                    ps = con.prepareStatement("INSERT INTO BlobAttachments (Code, TableRef, TableRefCode, UserCode, ObjectType, ObjectData,"
                            + " BitFlags, localLastModifiedDate) VALUES (?, 0, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)");
                    ps.setInt(1, code);
                    ps.setInt(2, photo.contactId);
                    ps.setInt(3, photo.userCode);
                    ps.setShort(4, photo.photoType);
                    ps.setBytes(5, photo.imageData);
                    ps.setShort(6, photo.photoFlags);
                    ok = code != 0 && ps.executeUpdate() > 0;
                    ps.close();
                }
            }
        }
        catch(Throwable e)
        {
            UVCLogger.log(e, "ContactImageStore.save: " + e, true);
            ok = false;
        }
        db.releaseConnection(con, ok);
        if(ok)
        {
            if(photo.imageData == null)
                photo.photoId = 0;
            else
            if(code != 0)
                photo.photoId = code;
            photo.setFieldDirty("ObjectData", false);
            db.getTableManager().updateLocalLastModifiedDate("BlobAttachments", Calendar.getInstance().getTime());
        }
        return ok;
    }
}
