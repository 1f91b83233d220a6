/* Stand-in for the page-layout library's table: columns of given widths, rows of cell frames made on demand, spans, and a header table. */
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JCPageTable {
    private final JCDocument document;
    private JCUnit.Measure[] columnWidths;
    private final List<JCFrame[]> rows = new ArrayList<JCFrame[]>();
    /** Each span is {row, column, rowSpan, columnSpan}. */
    private final List<int[]> spans = new ArrayList<int[]>();
    private JCPageTable headers;
    private JCDrawStyle columnBorder;
    private JCDrawStyle headerBorder;

    public JCPageTable(JCDocument document, JCUnit.Measure[] columnWidths) {
        this(document, columnWidths, null);
    }

    public JCPageTable(JCDocument document, JCUnit.Measure[] columnWidths, JCTableStyle style) {
        this.document = document;
        this.columnWidths = columnWidths.clone();
        if (style != null) {
            headerBorder = style.headerBorder;
        }
    }

    /** The header table, printed above the body rows, with the same columns. */
    public JCPageTable createHeaders() {
        if (headers == null) {
            headers = new JCPageTable(document, columnWidths);
        }
        return headers;
    }

    /** The frame of a cell; rows up to the given one are created. A cell covered by a span gives the span's frame. */
    public JCFrame getCellFrame(int row, int column) {
        if (column < 0 || column >= columnWidths.length) {
            throw new IndexOutOfBoundsException("column " + column + " of " + columnWidths.length);
        }
        int[] span = spanCovering(row, column);
        if (span != null) {
            row = span[0];
            column = span[1];
        }
        while (rows.size() <= row) {
            rows.add(new JCFrame[columnWidths.length]);
        }
        JCFrame[] cells = rows.get(row);
        if (cells[column] == null) {
            cells[column] = new JCFrame(spanWidth(column, span == null ? 1 : span[3]));
        }
        return cells[column];
    }

    public void spanCells(int row, int column, int rowSpan, int columnSpan) {
        if (column < 0 || columnSpan < 1 || rowSpan < 1 || column + columnSpan > columnWidths.length) {
            throw new IllegalArgumentException("span " + columnSpan + " at column " + column);
        }
        spans.add(new int[] {row, column, rowSpan, columnSpan});
        if (row < rows.size() && rows.get(row)[column] != null) {
            rows.get(row)[column].setColumnWidth(spanWidth(column, columnSpan));
        }
    }

    public void setColumnBorder(JCDrawStyle style) {
        columnBorder = style;
    }

    public void setHeaderBorder(JCDrawStyle style) {
        headerBorder = style;
    }

    /** Narrows the columns in proportion when the table is wider than the given width. */
    public void fitToWidth(JCUnit.Measure width) {
        double total = 0;
        for (JCUnit.Measure m : columnWidths) {
            total += m.getAs(JCUnit.POINTS);
        }
        double available = width.getAs(JCUnit.POINTS);
        if (total > available && total > 0) {
            for (int i = 0; i < columnWidths.length; i++) {
                columnWidths[i] = new JCUnit.Measure(JCUnit.POINTS, columnWidths[i].getAs(JCUnit.POINTS) * available / total);
            }
            if (headers != null) {
                headers.columnWidths = columnWidths.clone();
            }
        }
    }

    /**
     * The table as text: the header rows, a rule, then the body rows. Cells sit side by side,
     * padded to the widest text of their column and parted by " | " (or by two spaces when the
     * table has no column border); a cell's lines run down its row.
     */
    List<String> getLines() {
        List<Row> all = new ArrayList<Row>();
        if (headers != null) {
            all.addAll(headers.layoutRows());
        }
        int headerCount = all.size();
        all.addAll(layoutRows());

        int[] widths = new int[columnWidths.length];
        for (Row row : all) {
            for (int c = 0; c < widths.length; c++) {
                if (row.cells[c] != null && row.colSpans[c] == 1) {
                    widths[c] = Math.max(widths[c], maxLength(row.cells[c]));
                }
            }
        }
        String separator = columnBorder != null ? " | " : "  ";

        List<String> lines = new ArrayList<String>();
        for (int r = 0; r < all.size(); r++) {
            if (r == headerCount && headerCount > 0) {
                lines.add(rule(widths, separator.length(), headerBorder != null ? headerBorder.ruleChar() : '-'));
            }
            Row row = all.get(r);
            int height = 0;
            for (List<String> cell : row.cells) {
                if (cell != null) {
                    height = Math.max(height, cell.size());
                }
            }
            for (int k = 0; k < height; k++) {
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < widths.length; c += row.colSpans[c]) {
                    int width = widths[c];
                    for (int i = 1; i < row.colSpans[c]; i++) {
                        width += separator.length() + widths[c + i];
                    }
                    if (c > 0) {
                        line.append(separator);
                    }
                    String text = row.cells[c] != null && k < row.cells[c].size() ? row.cells[c].get(k) : "";
                    line.append(text);
                    for (int i = text.length(); i < width; i++) {
                        line.append(' ');
                    }
                }
                lines.add(line.toString().replaceAll("\\s+$", ""));
            }
        }
        return lines;
    }

    private List<Row> layoutRows() {
        List<Row> result = new ArrayList<Row>();
        for (int r = 0; r < rows.size(); r++) {
            Row row = new Row(columnWidths.length);
            for (int c = 0; c < columnWidths.length; c++) {
                int[] span = spanCovering(r, c);
                JCFrame frame = rows.get(r)[c];
                if (span == null) {
                    row.colSpans[c] = 1;
                    row.cells[c] = frame != null ? frame.getLines() : null;
                } else if (c == span[1]) {
                    // the span's first column prints it, over all its columns; later rows of a span are blank
                    row.colSpans[c] = span[3];
                    row.cells[c] = span[0] == r && frame != null ? frame.getLines() : null;
                } else {
                    row.colSpans[c] = 1;
                }
            }
            result.add(row);
        }
        return result;
    }

    private int[] spanCovering(int row, int column) {
        for (int[] span : spans) {
            if (row >= span[0] && row < span[0] + span[2] && column >= span[1] && column < span[1] + span[3]) {
                return span;
            }
        }
        return null;
    }

    private JCUnit.Measure spanWidth(int column, int columnSpan) {
        double points = 0;
        for (int i = column; i < column + columnSpan && i < columnWidths.length; i++) {
            points += columnWidths[i].getAs(JCUnit.POINTS);
        }
        return new JCUnit.Measure(JCUnit.POINTS, points);
    }

    private static int maxLength(List<String> lines) {
        int max = 0;
        for (String line : lines) {
            max = Math.max(max, line.length());
        }
        return max;
    }

    private static String rule(int[] widths, int separatorLength, char ch) {
        int length = 0;
        for (int w : widths) {
            length += w;
        }
        length += separatorLength * Math.max(0, widths.length - 1);
        char[] chars = new char[Math.max(length, 1)];
        Arrays.fill(chars, ch);
        return new String(chars);
    }

    private static final class Row {
        final List<String>[] cells;
        final int[] colSpans;

        @SuppressWarnings("unchecked")
        Row(int columns) {
            cells = new List[columns];
            colSpans = new int[columns];
        }
    }
}
