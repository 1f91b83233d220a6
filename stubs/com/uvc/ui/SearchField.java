/* Stand-in for the client framework's quick search field: a JTextField that fires its ActionListener on Enter. */
package com.uvc.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class SearchField extends JTextField {
    /** The command sent on Enter when create is given none. */
    private static final String DEFAULT_COMMAND = "QuickFindAction";

    private final ActionListener listener;
    private final String command;

    protected SearchField(ActionListener listener, String command) {
        super(15);
        this.listener = listener;
        this.command = command;
        setActionCommand(command);
        if (listener != null) {
            addActionListener(listener);
        }
    }

    /** command null sends DEFAULT_COMMAND. */
    public static SearchField create(ActionListener listener, String command) {
        return new SearchField(listener, command != null ? command : DEFAULT_COMMAND);
    }

    /**
     * After a look-and-feel change: a new field with the same text, listener and command, in the
     * owner's orientation, takes this field's place in its parent and is returned.
     */
    public SearchField recreate(Component owner) {
        SearchField field = new SearchField(listener, command);
        field.setText(getText());
        field.setVisible(isVisible());
        field.applyComponentOrientation(owner.getComponentOrientation());
        Container parent = getParent();
        if (parent != null) {
            Component[] children = parent.getComponents();
            for (int i = 0; i < children.length; i++) {
                if (children[i] == this) {
                    parent.remove(i);
                    parent.add(field, i);
                    parent.revalidate();
                    break;
                }
            }
        }
        return field;
    }

    public void clear() {
        setText("");
    }
}
