/* Stand-in for the client framework's wait signal: a SyncSignal that a background job sets when done. */
package com.uvc;

public class WaitSignal extends SyncSignal implements Callback {
    public void done() {
        signal();
    }
}
