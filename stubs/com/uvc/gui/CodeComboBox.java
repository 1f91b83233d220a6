/*
 * Stand-in for the client framework's code combo box: entries such as "USA United States" whose
 * first characters are a code. The combo is selected and read by code, and it fires the property
 * "UVCCodeComboBox.textChanged" when the code shown changes.
 */
package com.uvc.gui;

import javax.swing.JComboBox;

public class CodeComboBox extends JComboBox {
    private final int codeLength;
    private String lastText = "";

    public CodeComboBox(String[] entries, int codeLength) {
        super(entries == null ? new String[0] : entries);
        this.codeLength = codeLength;
        // Sized for a short entry, not the longest name, so a form keeps room for its other fields.
        setPrototypeDisplayValue("XXX XXXXXXXXXXXX");
        setEditable(true);
        setSelectedItem(null);
    }

    /** A code (or a whole entry) selects the matching entry; any other text is shown as typed. */
    @Override
    public void setSelectedItem(Object item) {
        if (item instanceof String) {
            String text = ((String) item).trim();
            for (int i = 0; i < getItemCount(); i++) {
                Object entry = getItemAt(i);
                if (entry != null && (text.equalsIgnoreCase(codeOf(entry.toString())) || text.equals(entry.toString()))) {
                    item = entry;
                    break;
                }
            }
        }
        super.setSelectedItem(item);
    }

    /** The code of the selected entry, or the text typed when it matches no entry; "" for none. */
    public String getText() {
        Object item = getSelectedItem();
        if (item == null) {
            return "";
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (item.equals(getItemAt(i))) {
                return codeOf(item.toString());
            }
        }
        return item.toString().trim();
    }

    @Override
    protected void selectedItemChanged() {
        super.selectedItemChanged();
        String text = getText();
        String old = lastText;
        lastText = text;
        firePropertyChange("UVCCodeComboBox.textChanged", old, text);
    }

    private String codeOf(String entry) {
        return entry.length() > codeLength ? entry.substring(0, codeLength).trim() : entry.trim();
    }
}
