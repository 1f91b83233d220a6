/* Stand-in for the client's print base: the page set up for a print job (paper, orientation, margins in inches, header). */
package printing;

import com.klg.jclass.page.JCUnit;

public class PageSettings {
    public final String paper;
    public final boolean landscape;
    public final double top;
    public final double left;
    public final double bottom;
    public final double right;
    public final String header;

    public PageSettings(String paper, boolean landscape, double top, double left, double bottom, double right, String header) {
        this.paper = paper;
        this.landscape = landscape;
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.header = header;
    }

    /** The printable width: the paper's width (its height in landscape) less the side margins. */
    public JCUnit.Measure getBodyWidth() {
        double width;
        double height;
        if ("Legal".equals(paper)) {
            width = 8.5;
            height = 14.0;
        } else if ("A4".equals(paper)) {
            width = 210 / 25.4;
            height = 297 / 25.4;
        } else {
            width = 8.5;
            height = 11.0;
        }
        return new JCUnit.Measure(JCUnit.INCHES, Math.max(0.0, (landscape ? height : width) - left - right));
    }
}
