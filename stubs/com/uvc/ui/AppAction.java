/* Stand-in for the client framework's localized action: text from a bundle, forwards its command to a listener. */
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

public class AppAction extends AbstractAction {
    private final String command;
    private final ActionListener listener;

    protected AppAction(String name, String command, ActionListener listener) {
        super(name);
        this.command = command;
        this.listener = listener;
        putValue(Action.ACTION_COMMAND_KEY, command);
    }

    public static AppAction create(String bundle, String key, String command, ActionListener listener) {
        return new AppAction(LocaleUtils.getString(bundle, key), command, listener);
    }

    /** longKey names the second text, e.g. "Open..." beside "Open"; it is the tool tip and the long menu text. */
    public static AppAction create(String bundle, String key, String longKey, String command, ActionListener listener) {
        AppAction action = create(bundle, key, command, listener);
        if (longKey != null) {
            action.putValue(Action.SHORT_DESCRIPTION, LocaleUtils.getString(bundle, longKey));
        }
        return action;
    }

    /** toggle: the action keeps a selected state (SELECTED_KEY), starting at selected. */
    public static AppAction create(String bundle, String key, String longKey, String command, ActionListener listener,
            boolean enabled, boolean toggle, boolean selected) {
        AppAction action = create(bundle, key, longKey, command, listener);
        action.setEnabled(enabled);
        if (toggle) {
            action.putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
        }
        return action;
    }

    public void actionPerformed(ActionEvent event) {
        if (listener != null) {
            // The command is handed on as the same String instance, since listeners compare it with ==.
            listener.actionPerformed(new ActionEvent(event.getSource(), event.getID(), command, event.getWhen(), event.getModifiers()));
        }
    }

    static void useLongText(AbstractButton button, Action action) {
        Object longText = action.getValue(Action.SHORT_DESCRIPTION);
        if (longText != null) {
            button.setText(longText.toString());
            button.setToolTipText(null);
        }
    }
}
