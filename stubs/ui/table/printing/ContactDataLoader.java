/* Stand-in for the client's table printing helper: copies a JTable as shown on screen into a page-layout table. */
package ui.table.printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ContactDataLoader {
    private ContactDataLoader() {
    }

    /**
     * A table with the on-screen columns (in view order, a pixel taken as a point), the column
     * names as a header row when withHeaders is set, and each cell's text as its renderer shows it.
     */
    public static JCPageTable createPageTable(JCDocument document, JTable table, boolean withHeaders) {
        int columns = table.getColumnCount();
        JCUnit.Measure[] widths = new JCUnit.Measure[columns];
        for (int c = 0; c < columns; c++) {
            widths[c] = new JCUnit.Measure(JCUnit.POINTS, table.getColumnModel().getColumn(c).getWidth());
        }
        JCPageTable pageTable = new JCPageTable(document, widths);
        if (withHeaders) {
            JCPageTable headers = pageTable.createHeaders();
            for (int c = 0; c < columns; c++) {
                headers.getCellFrame(0, c).print(JCTextStyle.HEADING_BOLD, table.getColumnName(c));
            }
        }
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < columns; c++) {
                pageTable.getCellFrame(r, c).print(JCTextStyle.NORMAL, cellText(table, r, c));
            }
        }
        return pageTable;
    }

    private static String cellText(JTable table, int row, int column) {
        Object value = table.getValueAt(row, column);
        TableCellRenderer renderer = table.getCellRenderer(row, column);
        if (renderer != null) {
            Component component = renderer.getTableCellRendererComponent(table, value, false, false, row, column);
            if (component instanceof JLabel) {
                String text = ((JLabel) component).getText();
                if (text == null) {
                    return "";
                }
                // an HTML label prints as its text
                return text.startsWith("<html>") ? text.replaceAll("<[^>]*>", "").trim() : text;
            }
        }
        return value == null ? "" : value.toString();
    }
}
