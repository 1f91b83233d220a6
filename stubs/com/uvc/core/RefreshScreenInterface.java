/* Stand-in for the client framework's screen-refresh callback. */
package com.uvc.core;

public interface RefreshScreenInterface {
    enum RefreshType {
        NORMAL, REFRESHUSERCACHE, REFRESHCACHE, UPDATEPREFFOLDERS, UPDATEPREFCUSTOMFIELDS,
        ACCOUNTMAINTENANCE, RECONNECTNOTIFY
    }

    void refreshScreen(RefreshType type, Object data);
}
