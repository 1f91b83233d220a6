/* Stand-in for the client framework's search toolbar: a Find button that sends "FindAction" to the listener. */
package com.uvc.ui.widgets;

import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class SearchToolbar extends JToolBar {
    public SearchToolbar(ActionListener listener) {
        super();
        setFloatable(false);
        JButton find = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Find"));
        find.setActionCommand("FindAction");
        find.addActionListener(listener);
        add(find);
    }
}
