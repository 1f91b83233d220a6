/* Stand-in for the client framework's form label (a plain JLabel) with a localized text. */
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

import java.awt.Font;

import javax.swing.JLabel;

public class FieldLabel extends JLabel {
    /** Style of a section title, such as "Other Detail" above a separator line. */
    private static final int SECTION_TITLE = 6;

    public FieldLabel() {
        super();
    }

    /** style SECTION_TITLE gives a bold label; other styles keep the plain label font. */
    public FieldLabel(int style) {
        super();
        if (style == SECTION_TITLE) {
            Font font = getFont();
            if (font != null) {
                setFont(font.deriveFont(Font.BOLD));
            }
        }
    }

    public void setLocalizedText(String bundle, String key) {
        setText(LocaleUtils.getString(bundle, key));
    }
}
