/* Stand-in for the client framework's title bar shown as the column header of a scroll pane (a plain JLabel). */
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class TitledScrollHeader extends JLabel {
    /** The title is the bundle's text for key, in bold when bold is set. */
    public TitledScrollHeader(boolean bold, String bundle, String key) {
        super(LocaleUtils.getString(bundle, key));
        if (bold && getFont() != null) {
            setFont(getFont().deriveFont(Font.BOLD));
        }
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }

    public void attach(JScrollPane scrollPane) {
        scrollPane.setColumnHeaderView(this);
    }
}
