/* Stand-in for the client framework's progress listener: told the state of an operation it asked for (e.g. a confirmation). */
package com.uvc.gui;

public interface ProgressListener {
    /** operation is the id the request was made with, status its outcome (0 is the first option). */
    void progressChanged(int operation, int status);
}
