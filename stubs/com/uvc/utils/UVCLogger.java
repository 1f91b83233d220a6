/* Stand-in for the client framework's logger: writes to stderr. */
package com.uvc.utils;

public final class UVCLogger {
    private UVCLogger() {
    }

    public static void log(String message) {
        System.err.println("[uvc] " + message);
    }

    /** Logs the message and the error; withTrace adds the stack trace. */
    public static void log(Throwable error, String message, boolean withTrace) {
        if (message != null) {
            log(message);
        } else if (error != null) {
            log(error.toString());
        }
        if (error != null && withTrace) {
            error.printStackTrace();
        }
    }
}
