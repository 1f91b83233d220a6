package util;

import java.awt.Color;

/**
 * Reads colours and numbers from preference and theme property values.
 */
public class ColorParser
{

    /**
     * Accepts "#RRGGBB", "0xRRGGBB", a decimal RGB value or "r,g,b"; null when value is null,
     * blank or none of these.
     */
    public static Color parseColor(String value)
    {
        if(value == null)
            return null;
        String s = value.trim();
        try
        {
            if(s.indexOf(',') != -1)
            {
                String parts[] = s.split(",");
                if(parts.length != 3)
                    return null;
                return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
            if(s.startsWith("#"))
                return new Color(Integer.parseInt(s.substring(1), 16));
            if(s.startsWith("0x") || s.startsWith("0X"))
                return new Color(Integer.parseInt(s.substring(2), 16));
            return new Color(Integer.parseInt(s));
        }
        catch(IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * The decimal number in value; 0 when value is null or not a number.
     */
    public static int parseInt(String value)
    {
        if(value == null)
            return 0;
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }
}
