/* Stand-in for the client framework's single-selection list of filter letters (a plain JList). */
package com.uvc.ui;

import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AlphabetList extends JList {
    public AlphabetList() {
        super();
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void setItems(List items) {
        setListData(items.toArray());
    }
}
