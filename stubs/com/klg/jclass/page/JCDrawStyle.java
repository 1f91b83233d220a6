/* Stand-in for the page-layout library's line style (borders). */
package com.klg.jclass.page;

public class JCDrawStyle {
    public static final JCDrawStyle LINE_1POINT = new JCDrawStyle(1.0, false);
    public static final JCDrawStyle LINE_2POINT = new JCDrawStyle(2.0, false);
    public static final JCDrawStyle LINE_DOUBLE = new JCDrawStyle(1.0, true);

    private final double lineWidth;
    private final boolean doubleLine;

    public JCDrawStyle() {
        this(1.0, false);
    }

    private JCDrawStyle(double lineWidth, boolean doubleLine) {
        this.lineWidth = lineWidth;
        this.doubleLine = doubleLine;
    }

    /** The character a text rendering draws this line with. */
    char ruleChar() {
        return doubleLine || lineWidth > 1.0 ? '=' : '-';
    }
}
