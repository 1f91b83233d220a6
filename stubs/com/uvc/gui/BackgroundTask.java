/* Stand-in for the client framework's background task: the host's thread pool calls run() off the Swing thread, then runSwingUpdate() on it. */
package com.uvc.gui;

public interface BackgroundTask extends Runnable {
    void run();

    void runSwingUpdate();
}
