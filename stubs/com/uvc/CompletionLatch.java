/* Stand-in for the client framework's one-shot latch: one side releases, the other awaits. */
package com.uvc;

public class CompletionLatch {
    private final SyncSignal signal = new SyncSignal();

    public void release() {
        signal.signal();
    }

    /** Answers false when the time runs out before release. */
    public boolean await(long millis) {
        return signal.waitFor(millis);
    }
}
