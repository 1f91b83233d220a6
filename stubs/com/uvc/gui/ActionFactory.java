/* Stand-in for the client framework's action factory: Swing actions named from a locale bundle that forward to a listener. */
package com.uvc.gui;

import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

public final class ActionFactory {
    private ActionFactory() {
    }

    /** Name and tool tip from key; a null bundle takes key as the text itself. */
    public static Action createAction(String bundle, String key, String command, ActionListener listener) {
        return createAction(bundle, key, key, command, listener);
    }

    /** Name from key, tool tip from toolTipKey. */
    public static Action createAction(String bundle, String key, String toolTipKey, String command,
            ActionListener listener) {
        Action action = new ForwardingAction(text(bundle, key), command, listener);
        action.putValue(Action.SHORT_DESCRIPTION, text(bundle, toolTipKey));
        return action;
    }

    /** The three flags are display hints of the host's toolbars; the stand-in shows every action alike. */
    public static Action createAction(String bundle, String key, String toolTipKey, String command,
            ActionListener listener, boolean hint1, boolean hint2, boolean hint3) {
        return createAction(bundle, key, toolTipKey, command, listener);
    }

    /** Name only, no tool tip. */
    public static Action createPlainAction(String bundle, String key, String command, ActionListener listener) {
        return new ForwardingAction(text(bundle, key), command, listener);
    }

    private static String text(String bundle, String key) {
        if (key == null) {
            return null;
        }
        return bundle == null ? key : LocaleUtils.getString(bundle, key);
    }

    /** Fires the listener with the given command string (the same String object, as callers compare with ==). */
    private static final class ForwardingAction extends AbstractAction {
        private final String command;
        private final ActionListener listener;

        ForwardingAction(String name, String command, ActionListener listener) {
            super(name);
            this.command = command;
            this.listener = listener;
            if (command != null) {
                putValue(Action.ACTION_COMMAND_KEY, command);
            }
        }

        public void actionPerformed(ActionEvent e) {
            if (listener != null) {
                String cmd = command != null ? command : e.getActionCommand();
                listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), cmd, e.getWhen(), e.getModifiers()));
            }
        }
    }
}
