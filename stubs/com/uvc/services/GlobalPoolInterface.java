/* Stand-in for the client framework's global pool: the services the host hands to a module
   (session user, server procedures, local cache, online/offline state). */
package com.uvc.services;

import com.uvc.database.LocalDatabaseManager;
import com.uvc.database.RemoteProcedureInterface;

import java.util.Calendar;
import java.util.Date;

public interface GlobalPoolInterface {

    /** A call of the named server procedure with paramCount parameters. */
    RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object owner);

    /** The code of the user who is logged in. */
    int getUserIDCode();

    boolean isWorkingOffline();

    boolean isLocalCachingEnabled();

    /** True while the server cannot be reached. */
    boolean isDisconnected();

    Calendar convertServerTimeToLocalTime(Date serverTime);

    LocalDatabaseManager getLocalDatabaseManager();
}
