package shared;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel whose content area opens and closes, such as the advanced search area above the
 * contact list. It starts closed.
 */
public class CollapsiblePanel extends JPanel {
    private JPanel content;
    private JPanel[] sections = new JPanel[0];

    public CollapsiblePanel() {
        super(new BorderLayout());
    }

    /**
     * content is the area that opens and closes, sections are the panels in it. A header or footer,
     * when given, stays shown above or below the content while it is closed.
     */
    public void setup(JPanel content, JPanel[] sections, JComponent header, JComponent footer) {
        this.content = content;
        this.sections = sections != null ? sections : new JPanel[0];
        if (content.getParent() != this) {
            add(content, BorderLayout.CENTER);
        }
        if (header != null) {
            add(header, BorderLayout.NORTH);
        }
        if (footer != null) {
            add(footer, BorderLayout.SOUTH);
        }
        setExpanded(false, false);
    }

    /**
     * With relayout the panel is laid out and repainted at once; otherwise the caller validates.
     */
    public void setExpanded(boolean expanded, boolean relayout) {
        for (int i = 0; i < sections.length; i++) {
            sections[i].setVisible(expanded);
        }
        if (content != null) {
            content.setVisible(expanded);
        }
        if (relayout) {
            revalidate();
            repaint();
        }
    }
}
