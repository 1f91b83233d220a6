/* Stand-in for the client framework's note editor kit: the same kit as com.uvc.ui.html.NotesEditorKit. */
package com.uvc.ui.editor;

import com.uvc.ui.html.NotesEditorKit;

public class NoteEditorKit extends NotesEditorKit {
    public NoteEditorKit() {
        super();
    }
}
