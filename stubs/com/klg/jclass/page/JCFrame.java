/* Stand-in for the page-layout library's frame: a page body or a table cell holding lines of text and tables, in order. */
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

public class JCFrame {
    private JCUnit.Measure columnWidth;
    /** Each item is a finished line (String) or a table. */
    private final List<Object> items = new ArrayList<Object>();
    private StringBuilder openLine;

    JCFrame(JCUnit.Measure columnWidth) {
        this.columnWidth = columnWidth;
    }

    public JCUnit.Measure getColumnWidth() {
        return columnWidth;
    }

    void setColumnWidth(JCUnit.Measure columnWidth) {
        this.columnWidth = columnWidth;
    }

    /** Appends text to the current line; each '\n' ends a line. */
    public void print(JCTextStyle style, String text) {
        String[] parts = (text == null ? "" : text).split("\n", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                newLine(style);
            }
            line().append(parts[i]);
        }
    }

    /** Ends the current line; with no text since the last line end, adds an empty line. */
    public void newLine(JCTextStyle style) {
        items.add(openLine == null ? "" : openLine.toString());
        openLine = null;
    }

    /** Moves to the next tab stop, written as a tab character. */
    public void tab(JCTextStyle style) {
        line().append('\t');
    }

    void newParagraph(JCTextStyle style) {
        if (openLine != null) {
            newLine(style);
        }
        newLine(style);
    }

    void print(JCPageTable table) {
        if (openLine != null) {
            newLine(null);
        }
        items.add(table);
    }

    boolean isEmpty() {
        return items.isEmpty() && openLine == null;
    }

    /** The frame's lines, as laid out. */
    List<String> getLines() {
        List<String> lines = new ArrayList<String>();
        for (Object item : items) {
            if (item instanceof JCPageTable) {
                lines.addAll(((JCPageTable) item).getLines());
            } else {
                lines.add((String) item);
            }
        }
        if (openLine != null) {
            lines.add(openLine.toString());
        }
        return lines;
    }

    private StringBuilder line() {
        if (openLine == null) {
            openLine = new StringBuilder();
        }
        return openLine;
    }
}
