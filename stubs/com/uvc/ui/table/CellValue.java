/* Stand-in for the client framework's table cell value: a text, an optional decoration, and a key that sorts the cell. */
package com.uvc.ui.table;

import com.uvc.ui.cell.ChoiceValue;

public class CellValue extends ChoiceValue {
    public String text;
    public CellDecoration decoration;

    public CellValue(String text, CellDecoration decoration, Object key) {
        super(key);
        this.text = text;
        this.decoration = decoration;
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
