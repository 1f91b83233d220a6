/* Stand-in for the client framework's HTML text helper. */
package com.uvc.text;

public class HtmlUtils {
    public static final HtmlUtils INSTANCE = new HtmlUtils();

    /** The text with the characters HTML gives a meaning to written as entities. */
    public String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
