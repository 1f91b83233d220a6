package resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The module's texts: the locale bundles (Resources/.../LocaleInfo.properties) and the named
 * string arrays, Resources/Arrays/&lt;name&gt;.txt on the class path, one item per line in UTF-8.
 */
public class ResourceLoader
{

    /**
     * name is the bundle's path without extension, for example "Resources/Contact/LocaleInfo".
     */
    public static ResourceBundle getBundle(String name)
    {
        return ResourceBundle.getBundle(name.replace('/', '.'));
    }

    /**
     * The items of the named array, in file order; a fresh copy on each call, so callers may change
     * it. Throws MissingResourceException when there is no such array.
     */
    public static String[] getStringArray(String name)
    {
        String items[] = arrays.get(name);
        if(items == null)
        {
            items = readArray(name);
            arrays.put(name, items);
        }
        return items.clone();
    }

    private static String[] readArray(String name)
    {
        String path = "Resources/Arrays/" + name + ".txt";
        InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(path);
        if(in == null)
            throw new MissingResourceException("No string array " + path, ResourceLoader.class.getName(), name);
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try
        {
            try
            {
                for(String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    // A byte order mark at the start of the file is not part of the first item.
                    if(lines.isEmpty() && line.startsWith("\uFEFF"))
                        line = line.substring(1);
                    lines.add(line);
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch(IOException e)
        {
            throw new MissingResourceException("Cannot read " + path + ": " + e, ResourceLoader.class.getName(), name);
        }
        return lines.toArray(new String[lines.size()]);
    }

    private static final Map<String, String[]> arrays = new ConcurrentHashMap<String, String[]>();
}
