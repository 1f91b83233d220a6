package common.text;

/**
 * Turns stored text, which may be HTML, into one line of plain text for a table cell.
 */
public class DisplayText
{

    /**
     * Drops tags, resolves the common character entities and folds line breaks and runs of white
     * space into single spaces. For example "&lt;b&gt;Call&lt;/b&gt;\n Ann &amp;amp; Bob" gives
     * "Call Ann &amp; Bob".
     */
    public static String format(String text)
    {
        if(text == null)
            return "";
        String s = text;
        if(s.indexOf('<') != -1)
            s = s.replaceAll("(?is)<(head|style|script)[^>]*>.*?</\\1\\s*>", " ").replaceAll("<[^>]*>", " ");
        if(s.indexOf('&') != -1)
            s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return s.replaceAll("\\s+", " ").trim();
    }
}
