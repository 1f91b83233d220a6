/* Stand-in for the client framework's signal: a flag that threads can set and wait for. */
package com.uvc;

public class SyncSignal {
    private boolean signaled;

    public synchronized void setSignaled(boolean value) {
        signaled = value;
        if (value) {
            notifyAll();
        }
    }

    /** Sets the signal and wakes the waiters; answers true when this call changed the state. */
    public synchronized boolean signal() {
        boolean changed = !signaled;
        signaled = true;
        notifyAll();
        return changed;
    }

    /** Waits until the signal is set or the time runs out; answers false on timeout. */
    public synchronized boolean waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!signaled) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return signaled;
            }
        }
        return true;
    }
}
