/* Stand-in for the client framework's XML text helper. */
package com.uvc.text.xml;

import com.uvc.text.HtmlUtils;

public class XmlEscaper {
    /** The text as XML character data: &amp;, &lt;, &gt; and &quot; escaped. */
    public static String escape(String text) {
        return HtmlUtils.INSTANCE.escape(text);
    }
}
