/*
 * Stand-in for the client framework's CSV reader: a header line names the columns, then records
 * are read one at a time and their fields looked up by column name. Fields may be quoted; a quote
 * inside a quoted field is doubled; a quoted field may span lines.
 */
package com.uvc.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CSVParser {
    private final char delimiter;
    private List<String> columns = new ArrayList<String>();
    private String lastRecord;
    private List<String> lastFields;

    public CSVParser() {
        this(',');
    }

    public CSVParser(char delimiter) {
        this.delimiter = delimiter;
    }

    /** The value as a quoted CSV field ("" for null). */
    public static String quote(String value) {
        if (value == null) {
            return "";
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }

    /** Takes the column names from the header line; answers how many there are. */
    public int parseLine(String header) {
        columns = new ArrayList<String>();
        if (header != null) {
            for (String name : parseFields(header)) {
                columns.add(name.trim());
            }
            if (columns.size() == 1 && columns.get(0).length() == 0) {
                columns.clear();
            }
        }
        lastRecord = null;
        return columns.size();
    }

    /** The next record (its lines joined by '\n' while a quote is open), skipping blank lines; null at the end. */
    public String readRecord(BufferedReader reader) {
        try {
            String line;
            do {
                line = reader.readLine();
                if (line == null) {
                    return null;
                }
            } while (line.trim().length() == 0);
            StringBuilder record = new StringBuilder(line);
            while (hasOpenQuote(record)) {
                String next = reader.readLine();
                if (next == null) {
                    break;
                }
                record.append('\n').append(next);
            }
            return record.toString();
        } catch (IOException e) {
            UVCLogger.log(e, "CSVParser.readRecord: " + e, false);
            return null;
        }
    }

    /**
     * The record's value in the column named column (names match ignoring case), or else in the
     * column named altColumn. An absent column answers null; a present but empty one "".
     */
    public String getValue(String record, String column, String altColumn) {
        if (record == null) {
            return null;
        }
        if (!record.equals(lastRecord)) {
            lastFields = parseFields(record);
            lastRecord = record;
        }
        String value = field(column);
        if (value == null || value.length() == 0) {
            String alt = field(altColumn);
            if (alt != null && (value == null || alt.length() > 0)) {
                value = alt;
            }
        }
        return value;
    }

    private String field(String column) {
        if (column == null) {
            return null;
        }
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(column)) {
                return i < lastFields.size() ? lastFields.get(i) : "";
            }
        }
        return null;
    }

    private boolean hasOpenQuote(CharSequence text) {
        boolean open = false;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '"') {
                open = !open;
            }
        }
        return open;
    }

    private List<String> parseFields(String record) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < record.length(); i++) {
            char c = record.charAt(i);
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < record.length() && record.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == delimiter) {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c != '\r') {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }
}
