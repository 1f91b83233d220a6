/* Stand-in for the client framework's notes editor: an editable RichTextPane that knows whether its text was changed. */
package com.uvc.ui;

import com.uvc.core.SpellCheck;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JRootPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class NoteEditorPane extends RichTextPane {
    private boolean modified;
    private SpellCheck spellCheck;
    private Frame parentFrame;
    private JRootPane rootPane;

    private final DocumentListener changeListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent event) {
            modified = true;
        }

        public void removeUpdate(DocumentEvent event) {
            modified = true;
        }

        public void changedUpdate(DocumentEvent event) {
            modified = true;
        }
    };

    public NoteEditorPane() {
        super();
        setEditingMode(true);
        getDocument().addDocumentListener(changeListener);
        // A new kit brings a new document; the change listener moves to it.
        addPropertyChangeListener("document", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getOldValue() instanceof Document) {
                    ((Document) event.getOldValue()).removeDocumentListener(changeListener);
                }
                if (event.getNewValue() instanceof Document) {
                    ((Document) event.getNewValue()).addDocumentListener(changeListener);
                }
                modified = true;
            }
        });
    }

    /** The host's spell checker (the stand-in host has none that checks). */
    public void setSpellCheck(SpellCheck spellCheck) {
        this.spellCheck = spellCheck;
    }

    /** The frame and root pane the editor's dialogs and busy pane belong to. */
    public void setParentFrame(Frame frame, JRootPane rootPane) {
        this.parentFrame = frame;
        this.rootPane = rootPane;
    }

    public boolean isModified() {
        return modified;
    }

    public void clearModified() {
        modified = false;
    }

    /** The text as the kit writes it (HTML for an HTML kit), cut to maxLength characters when maxLength is above 0. */
    public String getContent(int maxLength) {
        String text = getText();
        if (maxLength > 0 && text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        return text;
    }
}
