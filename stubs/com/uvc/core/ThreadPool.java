/* Stand-in for the client framework's thread pool: background jobs on daemon threads, Swing follow-ups on the event thread. */
package com.uvc.core;

import com.uvc.gui.BackgroundTask;
import com.uvc.utils.UVCLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public class ThreadPool {
    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "host-background");
            thread.setDaemon(true);
            return thread;
        }
    };

    // Unbounded: jobs may wait for other jobs they started.
    private final ExecutorService background = Executors.newCachedThreadPool(DAEMONS);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMONS);

    public void invokeInBackground(Runnable task) {
        background.execute(guard(task));
    }

    /** run() on a background thread, then runSwingUpdate() on the event thread. */
    public void invokeInBackground(final BackgroundTask task) {
        background.execute(new Runnable() {
            public void run() {
                guard(new Runnable() {
                    public void run() {
                        task.run();
                    }
                }).run();
                SwingUtilities.invokeLater(guard(new Runnable() {
                    public void run() {
                        task.runSwingUpdate();
                    }
                }));
            }
        });
    }

    public ScheduledFuture<?> schedule(Runnable task, long delayMillis) {
        return timer.schedule(guard(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    private static Runnable guard(final Runnable task) {
        return new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    UVCLogger.log(t, "background task " + task, false);
                }
            }
        };
    }
}
