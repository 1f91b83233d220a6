/* Stand-in for the client framework's combo box model over a list or an array (a plain DefaultComboBoxModel). */
package com.uvc.ui;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ListComboModel extends DefaultComboBoxModel {
    /** The first item is selected. */
    public ListComboModel(List items) {
        super(new Vector(items));
    }

    /** With selectFirst the first item is selected, else none. */
    public ListComboModel(String[] items, boolean selectFirst) {
        super((Object[]) items);
        if (!selectFirst) {
            setSelectedItem(null);
        }
    }
}
