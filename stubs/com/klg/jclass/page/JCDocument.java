/*
 * Stand-in for the page-layout library's document: the pages a flow fills, each with its body
 * frame. No page rendering: getText() (and toString()) give the laid-out text, pages parted by a
 * form feed, each page starting with the header line when there is one.
 */
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

public class JCDocument {
    private final JCUnit.Measure bodyWidth;
    private final String header;
    private final List<JCFrame> pages = new ArrayList<JCFrame>();

    /** bodyWidth: the printable width of a page; header: printed at the top of every page, or null/"". */
    public JCDocument(JCUnit.Measure bodyWidth, String header) {
        this.bodyWidth = bodyWidth;
        this.header = header;
        newPage();
    }

    JCFrame getCurrentFrame() {
        return pages.get(pages.size() - 1);
    }

    void newPage() {
        pages.add(new JCFrame(bodyWidth));
    }

    public String getText() {
        // a page break at the very end leaves an empty last page, which is not printed
        int count = pages.size();
        while (count > 1 && pages.get(count - 1).isEmpty()) {
            count--;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                text.append('\f');
            }
            if (header != null && header.length() > 0) {
                text.append(header).append("\n\n");
            }
            for (String line : pages.get(i).getLines()) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return getText();
    }
}
