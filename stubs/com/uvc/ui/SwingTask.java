/* Stand-in for the client framework's background task: run() off the event thread, then runSwingUpdate() on it. */
package com.uvc.ui;

import com.uvc.gui.BackgroundTask;

public interface SwingTask extends BackgroundTask {
    void run();

    void runSwingUpdate();
}
