/* Stand-in for the client's undo manager. */
package com.uvc.core;

import javax.swing.undo.UndoManager;

public class AppUndoManager extends UndoManager {
    /** The last change cannot be undone, so nothing before it may be undone either. */
    public synchronized void setLastOperationNotUndoableEdit() {
        discardAllEdits();
    }
}
