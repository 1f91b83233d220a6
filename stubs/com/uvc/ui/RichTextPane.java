/* Stand-in for the client framework's rich text view: a JTextPane that shows HTML or styled text and opens links through the host. */
package com.uvc.ui;

import com.uvc.core.AbstractApplication;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.EditorKit;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class RichTextPane extends JTextPane {
    /** A text with a tag in it is HTML (a whole page or a fragment); any other text is plain. */
    private static final Pattern TAG = Pattern.compile("<(/?[a-zA-Z][a-zA-Z0-9]*|!--)[^<>]*>");
    private AbstractApplication application;
    private boolean linksEnabled;
    private final ViewHelper viewHelper = new ViewHelper();

    /** Starts read-only (a view); see setEditingMode. */
    public RichTextPane() {
        super();
        setEditable(false);
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent event) {
                if (linksEnabled && application != null && event.getURL() != null
                        && event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    application.getBrowserInterface().showDocument(event.getURL(), RichTextPane.this);
                }
            }
        });
    }

    /** The host whose browser opens the links. */
    public void setApplication(AbstractApplication application) {
        this.application = application;
    }

    /** Whether clicking a link opens it (links are live only while the pane is not being edited). */
    public void setLinksEnabled(boolean enabled) {
        linksEnabled = enabled;
    }

    public void setEditingMode(boolean editing) {
        setEditable(editing);
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    /**
     * Shows text with kit (null keeps the current kit); base, when given, resolves relative links
     * and images of an HTML text. A text that is not HTML is shown, and read back, as plain text.
     * The caret goes to the start.
     */
    public void setContent(String text, URL base, EditorKit kit) {
        kit = kitFor(text, kit);
        if (kit != null && kit != getEditorKit()) {
            setEditorKit(kit);
        }
        if (base != null && getDocument() instanceof HTMLDocument) {
            ((HTMLDocument) getDocument()).setBase(base);
        }
        setText(text == null ? "" : text);
        setCaretPosition(0);
    }

    /** Shows an HTML text with an HTML kit, a plain text as plain text. */
    public void setRichText(String html) {
        EditorKit kit = kitFor(html, getEditorKit() instanceof HTMLEditorKit ? null : new HTMLEditorKit());
        if (kit != null) {
            setEditorKit(kit);
        }
        setText(html == null ? "" : html);
    }

    /** kit for an HTML (or empty) text; for a plain text, a plain text kit, or null when the pane has one. */
    private EditorKit kitFor(String text, EditorKit kit) {
        if (text == null || text.length() == 0 || TAG.matcher(text).find()) {
            return kit;
        }
        return getEditorKit() instanceof HTMLEditorKit ? new StyledEditorKit() : null;
    }

    /** The text font is baseFont (null: the look and feel's) scaled by scale; color, when given, is the text colour. */
    public void applyScale(Font baseFont, float scale, Color color) {
        Font font = baseFont != null ? baseFont : UIManager.getFont("TextPane.font");
        if (font != null) {
            setFont(font.deriveFont(font.getSize2D() * scale));
        }
        if (color != null) {
            setForeground(color);
        }
    }

    /** Scrolling of the pane's view. */
    public class ViewHelper {
        /** Without auto scroll the view stays where it is when the caret moves. */
        public void setAutoScroll(boolean autoScroll) {
            Caret caret = getCaret();
            if (caret instanceof DefaultCaret) {
                ((DefaultCaret) caret).setUpdatePolicy(autoScroll ? DefaultCaret.UPDATE_WHEN_ON_EDT : DefaultCaret.NEVER_UPDATE);
            }
        }

        /** Scrolls so that the text position is visible. */
        public void scrollTo(int position) {
            try {
                // null while the pane is not laid out yet.
                Rectangle2D area = modelToView2D(position);
                if (area != null) {
                    scrollRectToVisible(area.getBounds());
                }
            } catch (BadLocationException e) {
                // A position outside the text leaves the view as it is.
            }
        }
    }
}
