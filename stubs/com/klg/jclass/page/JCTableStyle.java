/* Stand-in for the page-layout library's table style. */
package com.klg.jclass.page;

public class JCTableStyle {
    /** Outer border and a rule below the header. */
    public static final JCTableStyle STYLE_1 = new JCTableStyle(JCDrawStyle.LINE_1POINT);

    final JCDrawStyle headerBorder;

    private JCTableStyle(JCDrawStyle headerBorder) {
        this.headerBorder = headerBorder;
    }
}
