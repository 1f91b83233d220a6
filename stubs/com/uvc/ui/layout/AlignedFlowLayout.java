/* Stand-in for the client framework's flow layout that lines its components up on their baseline. */
package com.uvc.ui.layout;

import java.awt.FlowLayout;

public class AlignedFlowLayout extends FlowLayout {
    public AlignedFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
        setAlignOnBaseline(true);
    }
}
