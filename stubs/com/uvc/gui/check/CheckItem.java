/* Stand-in for the client framework's check list item: a text, a value and a checked flag. */
package com.uvc.gui.check;

public class CheckItem {
    private final String text;
    private final Object value;
    private boolean checked;

    public CheckItem(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return text;
    }
}
