/* Stand-in for the client framework's contact table (a plain JTable) that can export its rows for a spreadsheet. */
package com.uvc.ui;

import com.uvc.utils.UVCLogger;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A plain JTable whose only addition is a CSV export. Cells are read through the table's
 * view-indexed getValueAt, so the column order follows the screen, and a failed write is logged
 * rather than thrown.
 */
public class ContactTable extends JTable {
    public ContactTable() {
        super();
    }

    public ContactTable(TableModel model) {
        super(model);
    }

    /**
     * Asks for a file and writes the rows as shown (visible columns, view order) as comma-separated
     * values, the first line holding the column names.
     */
    public void exportToExcel(Component parent, JRootPane rootPane) {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File("Contacts.csv"));
        if (chooser.showSaveDialog(rootPane != null ? rootPane : parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
            try {
                writeCsv(writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            UVCLogger.log(e, "exportToExcel: " + file, true);
        }
    }

    private void writeCsv(Writer writer) throws IOException {
        int columns = getColumnCount();
        for (int column = 0; column < columns; column++) {
            writer.write((column > 0 ? "," : "") + quote(getColumnName(column)));
        }
        writer.write("\r\n");
        for (int row = 0; row < getRowCount(); row++) {
            for (int column = 0; column < columns; column++) {
                Object value = getValueAt(row, column);
                writer.write((column > 0 ? "," : "") + quote(value == null ? "" : value.toString()));
            }
            writer.write("\r\n");
        }
    }

    private static String quote(String text) {
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
