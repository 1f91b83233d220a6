package util;

/**
 * Phone number layouts by region index. In a layout '#' stands for one digit; the last layout is
 * free form and leaves numbers as typed.
 */
public class PhoneFormatter
{

    /**
     * 0 North America, 1 United Kingdom, 2 France, 3 groups of 3-3-4, 4 groups of 4-4, 5 free
     * form.
     */
    public static final String FORMATS[] = {
        "(###) ###-####", "#### ### ####", "## ## ## ## ##", "### ### ####", "####-####", ""
    };

    /**
     * Lays out the digits of phone in the region's layout when their count fits it. Numbers that
     * start with '+', hold letters or do not fit, and regions outside FORMATS, come back trimmed
     * but otherwise as typed; null stays null. For example ("5551234567", 0) gives
     * "(555) 123-4567".
     */
    public static String format(String phone, int region)
    {
        if(phone == null)
            return null;
        String s = phone.trim();
        if(region < 0 || region >= FORMATS.length || !fits(s, FORMATS[region]))
            return s;
        String digits = digitsOf(s);
        StringBuilder out = new StringBuilder();
        int d = 0;
        String layout = FORMATS[region];
        for(int i = 0; i < layout.length(); i++)
        {
            char c = layout.charAt(i);
            out.append(c == '#' ? digits.charAt(d++) : c);
        }

        return out.toString();
    }

    /**
     * The layout for a number stored with region index region: that region when the number fits
     * it or is empty, else the first layout it fits, else the free form one.
     */
    public static int findFormat(int region, String number)
    {
        String s = number == null ? "" : number.trim();
        if(region >= 0 && region < FORMATS.length && (s.length() == 0 || fits(s, FORMATS[region])))
            return region;
        for(int i = 0; i < FORMATS.length; i++)
            if(fits(s, FORMATS[i]))
                return i;

        return FORMATS.length - 1;
    }

    /**
     * Whether the number has exactly as many digits as the layout and nothing else but
     * separators.
     */
    private static boolean fits(String number, String layout)
    {
        if(layout.length() == 0 || number.startsWith("+"))
            return false;
        for(int i = 0; i < number.length(); i++)
            if(Character.isLetter(number.charAt(i)))
                return false;

        int count = 0;
        for(int i = 0; i < layout.length(); i++)
            if(layout.charAt(i) == '#')
                count++;

        return digitsOf(number).length() == count;
    }

    private static String digitsOf(String s)
    {
        StringBuilder digits = new StringBuilder();
        for(int i = 0; i < s.length(); i++)
            if(Character.isDigit(s.charAt(i)))
                digits.append(s.charAt(i));

        return digits.toString();
    }
}
