/*
 * Stand-in for the client framework's editor kit of contact notes: HTML, scaled text, and
 * attachments that the notes may show. With textOnly, the kit writes a document out as its plain
 * text.
 */
package com.uvc.ui.html;

import java.awt.Component;
import java.io.IOException;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class NotesEditorKit extends HTMLEditorKit {
    /** Writes plain text instead of HTML. */
    public boolean textOnly;
    /** The notes may show the owner's file attachments (off in a restricted sandbox). */
    public boolean showsAttachments = true;
    /** The code of the contact whose attachments the notes show; null for none. */
    public Integer attachmentCode;
    /** The host's attachment handler of the notes' owner. */
    public Object attachmentHandler;
    private float scale = 1.0f;

    public NotesEditorKit() {
        super();
    }

    /**
     * spellCheck, owner and threadPool are the host's services for the editor; textOnly as the
     * field; restricted: a sandboxed client shows no attachments.
     */
    public void configure(Object spellCheck, Component owner, Object threadPool, boolean textOnly, boolean restricted) {
        this.textOnly = textOnly;
        this.showsAttachments = !restricted;
    }

    /** Forgets the notes shown last: their attachment owner. */
    public void reset() {
        attachmentCode = null;
    }

    /** The text size of documents made from now on, 1.0 being normal. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public Document createDefaultDocument() {
        HTMLDocument document = (HTMLDocument) super.createDefaultDocument();
        document.getStyleSheet().addRule("body { font-size: " + Math.round(12 * scale) + "pt; }");
        return document;
    }

    @Override
    public void write(Writer out, Document document, int pos, int length) throws IOException, BadLocationException {
        if (textOnly) {
            out.write(document.getText(pos, length));
        } else {
            super.write(out, document, pos, length);
        }
    }
}
