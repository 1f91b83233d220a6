/* Stand-in for the page-layout library's flow: writes text, tables and page breaks into a document, in order. */
package com.klg.jclass.page;

public class JCFlow {
    private final JCDocument document;
    private JCTextStyle currentTextStyle = JCTextStyle.NORMAL;

    public JCFlow(JCDocument document) {
        this.document = document;
    }

    /** The body frame of the page being filled. */
    public JCFrame getCurrentFrame() {
        return document.getCurrentFrame();
    }

    public JCTextStyle getCurrentTextStyle() {
        return currentTextStyle;
    }

    public void setCurrentTextStyle(JCTextStyle style) {
        currentTextStyle = style;
    }

    public void print(String text) {
        getCurrentFrame().print(currentTextStyle, text);
    }

    public void print(JCPageTable table) {
        getCurrentFrame().print(table);
    }

    public void newLine() {
        getCurrentFrame().newLine(currentTextStyle);
    }

    public void newParagraph() {
        getCurrentFrame().newParagraph(currentTextStyle);
    }

    public void newPage() {
        document.newPage();
    }
}
