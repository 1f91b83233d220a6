/* Stand-in for the client framework's choice cell value: a cell value with the key of the choice it stands for. */
package com.uvc.ui.cell;

public class ChoiceValue {
    public Object key;

    public ChoiceValue(Object key) {
        this.key = key;
    }
}
