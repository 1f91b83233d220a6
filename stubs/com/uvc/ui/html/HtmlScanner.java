/* Stand-in for the client framework's HTML scanner: finds tags in HTML text. */
package com.uvc.ui.html;

import javax.swing.text.html.HTML;

public final class HtmlScanner {
    private HtmlScanner() {
    }

    /**
     * The position of the first of the given tags at or after from, or -1. closing looks for end
     * tags (&lt;/body&gt;) instead of start tags; after answers the position just past the tag's
     * '&gt;' instead of its '&lt;'.
     */
    public static int findTagPosition(String html, int from, boolean closing, boolean after, HTML.Tag[] tags) {
        if (html == null) {
            return -1;
        }
        int pos = html.indexOf('<', Math.max(0, from));
        while (pos >= 0) {
            int nameStart = pos + 1;
            boolean isClosing = nameStart < html.length() && html.charAt(nameStart) == '/';
            if (isClosing) {
                nameStart++;
            }
            int nameEnd = nameStart;
            while (nameEnd < html.length() && Character.isLetterOrDigit(html.charAt(nameEnd))) {
                nameEnd++;
            }
            String name = html.substring(nameStart, nameEnd);
            if (isClosing == closing) {
                for (HTML.Tag tag : tags) {
                    if (tag.toString().equalsIgnoreCase(name)) {
                        if (!after) {
                            return pos;
                        }
                        int end = html.indexOf('>', nameEnd);
                        return end < 0 ? -1 : end + 1;
                    }
                }
            }
            pos = html.indexOf('<', pos + 1);
        }
        return -1;
    }
}
