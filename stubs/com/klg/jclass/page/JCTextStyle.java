/* Stand-in for the page-layout library's text style: alignment and tab stops; the presets are shared and immutable. */
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

public class JCTextStyle implements Cloneable {
    public static final JCTextStyle NORMAL = preset();
    public static final JCTextStyle BOLD = preset();
    public static final JCTextStyle HEADING_BOLD = preset();
    public static final JCTextStyle HEADING4 = preset();
    public static final JCTextStyle HEADING5 = preset();

    private int alignment;
    private List<Tab> tabs = new ArrayList<Tab>();
    private boolean immutable;

    private static JCTextStyle preset() {
        JCTextStyle style = new JCTextStyle();
        style.makeImmutable();
        return style;
    }

    /** A copy that can be changed, even when this style is immutable. */
    @Override
    public Object clone() {
        try {
            JCTextStyle copy = (JCTextStyle) super.clone();
            copy.tabs = new ArrayList<Tab>(tabs);
            copy.immutable = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public void setAlignment(int alignment) {
        checkMutable();
        this.alignment = alignment;
    }

    public void addTab(int type, JCUnit.Measure position) {
        checkMutable();
        tabs.add(new Tab(type, position));
    }

    public void makeImmutable() {
        immutable = true;
    }

    private void checkMutable() {
        if (immutable) {
            throw new IllegalStateException("immutable text style");
        }
    }

    private static final class Tab {
        final int type;
        final JCUnit.Measure position;

        Tab(int type, JCUnit.Measure position) {
            this.type = type;
            this.position = position;
        }
    }
}
