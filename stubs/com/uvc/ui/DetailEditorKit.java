/* Stand-in for the client framework's editor kit of the contact detail view (a plain StyledEditorKit). */
package com.uvc.ui;

import javax.swing.text.AbstractDocument;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class DetailEditorKit extends StyledEditorKit {
    private final int leftIndent;
    private final boolean wrapLines;

    /** leftIndent: points of space left of every paragraph; without wrapLines long lines run on instead of wrapping. */
    public DetailEditorKit(int leftIndent, boolean wrapLines) {
        this.leftIndent = leftIndent;
        this.wrapLines = wrapLines;
    }

    @Override
    public Document createDefaultDocument() {
        DefaultStyledDocument document = new DefaultStyledDocument();
        Style style = document.getStyle(StyleContext.DEFAULT_STYLE);
        StyleConstants.setLeftIndent(style, leftIndent);
        return document;
    }

    @Override
    public ViewFactory getViewFactory() {
        final ViewFactory base = super.getViewFactory();
        if (wrapLines) {
            return base;
        }
        return new ViewFactory() {
            public View create(Element element) {
                if (AbstractDocument.ParagraphElementName.equals(element.getName())) {
                    return new ParagraphView(element) {
                        @Override
                        public void layout(int width, int height) {
                            super.layout(Short.MAX_VALUE, height);
                        }

                        @Override
                        public float getMinimumSpan(int axis) {
                            return super.getPreferredSpan(axis);
                        }
                    };
                }
                return base.create(element);
            }
        };
    }
}
