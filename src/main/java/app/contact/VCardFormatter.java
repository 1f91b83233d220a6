package app.contact;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import resources.ResourceLoader;

/**
 * The vCard text of one contact. toText writes version 3.0 (escaped and folded lines), the
 * version the module asks for; parse reads 3.0 and 2.1 (quoted-printable too). The
 * string fields hold one value each, null when the card has none. Addresses are kept by kind:
 * 1 home, 2 business, 0 other.
 */
class VCardFormatter {
    public String jobTitle;
    public String company;
    /** yyyy-MM-dd, as StringUtils.formatDate writes it and parseDate reads it. */
    public String birthday;
    public String note;
    public String displayName;
    public String mobilePhone;
    public String pager;
    public String homePhone;
    public String homePhone2;
    public String businessPhone;
    public String businessPhone2;
    public String homeFax;
    public String businessFax;
    public String businessEmail;
    public String homeEmail;
    public String otherEmail;
    public String businessWeb;
    public String otherWeb;

    private String firstName;
    private String lastName;
    private String middleName;
    /** An index of TitleText, -1 for none. */
    private int titleIndex = -1;
    /** By kind, each {street, city, state, postal code, country}, or null. */
    private final String[][] addresses = new String[3][];

    private static final String[] ADDRESS_TYPES = {"POSTAL", "HOME", "WORK"};

    void setName(String firstName, String lastName, String middleName, int titleIndex) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.titleIndex = titleIndex;
    }

    /** Copies the name and title read by parse into the contact. */
    void loadFrom(ContactTableRow contact) {
        contact.firstName = firstName;
        contact.lastName = lastName;
        contact.middleName = (middleName == null) ? "" : middleName;
        contact.title = titleIndex;
    }

    /** Takes the address of the given kind for toText. */
    void loadAddress(int kind, Address address) {
        addresses[kind] = new String[]{address.street, address.city, address.getState(), address.postalCode, address.getCountry()};
    }

    /** Fills the address with the parts of the given kind read by parse; a missing part is "". */
    void fillAddress(int kind, Address address) {
        String[] parts = (addresses[kind] == null) ? new String[5] : addresses[kind];
        address.street = nonNull(parts[0]);
        address.city = nonNull(parts[1]);
        address.state = nonNull(parts[2]);
        address.postalCode = nonNull(parts[3]);
        address.country = nonNull(parts[4]);
    }

    /**
     * A phone number as the contact stores it: trimmed, runs of blanks made one space and a "tel:"
     * prefix dropped. null gives "".
     */
    static String normalizePhone(String phone) {
        if (phone == null)
            return "";
        String s = phone.trim().replaceAll("\\s+", " ");
        if (s.regionMatches(true, 0, "tel:", 0, 4))
            s = s.substring(4).trim();
        return s;
    }

//---------------------------------------------------------------------------
//  Writing
//---------------------------------------------------------------------------

    /** The card from BEGIN to END in version 3.0, each line ending in CRLF (the callers ask for 3.0). */
    String toText(boolean version3) {
        StringBuilder buf = new StringBuilder();
        buf.append("BEGIN:VCARD\r\n");
        buf.append("VERSION:3.0\r\n");

        String title = null;
        if (titleIndex >= 0) {
            String[] titleText = ResourceLoader.getStringArray("TitleText");
            if (titleIndex < titleText.length)
                title = titleText[titleIndex];
        }
        appendStructured(buf, "N", null, new String[]{lastName, firstName, middleName, title, null});
        appendProperty(buf, "FN", null, join(" ", new String[]{title, firstName, middleName, lastName}), true);
        appendStructured(buf, "ORG", null, new String[]{company});
        appendProperty(buf, "TITLE", null, jobTitle, false);
        appendProperty(buf, "BDAY", null, birthday, false);
        // Rich text made plain starts with a line break; blank lines around the note are not kept.
        appendProperty(buf, "NOTE", null, (note == null) ? null : note.trim(), false);

        appendProperty(buf, "TEL", "CELL,VOICE", mobilePhone, false);
        appendProperty(buf, "TEL", "PAGER", pager, false);
        appendProperty(buf, "TEL", "HOME,VOICE", homePhone, false);
        appendProperty(buf, "TEL", "WORK,VOICE", businessPhone, false);
        appendProperty(buf, "TEL", "WORK,VOICE", businessPhone2, false);
        appendProperty(buf, "TEL", "HOME,FAX", homeFax, false);
        appendProperty(buf, "TEL", "WORK,FAX", businessFax, false);

        for (int kind = 1; kind <= 3; kind++) {
            // Home, business, then other.
            String[] parts = addresses[kind % 3];
            if (parts != null && join("", parts).trim().length() > 0)
                appendStructured(buf, "ADR", ADDRESS_TYPES[kind % 3], new String[]{null, null, parts[0], parts[1], parts[2], parts[3], parts[4]});
        }

        appendProperty(buf, "EMAIL", "INTERNET,PREF", otherEmail, false);
        appendProperty(buf, "EMAIL", "INTERNET,HOME", homeEmail, false);
        appendProperty(buf, "EMAIL", "INTERNET,WORK", businessEmail, false);
        appendProperty(buf, "URL", null, otherWeb, false);
        appendProperty(buf, "URL", "WORK", businessWeb, false);

        buf.append("END:VCARD\r\n");
        return buf.toString();
    }

    /** A structured value (N, ADR, ORG): its parts escaped one by one and joined with ';'. */
    private static void appendStructured(StringBuilder buf, String name, String types, String[] parts) {
        StringBuilder value = new StringBuilder();
        boolean empty = true;
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                value.append(';');
            if (parts[i] != null && parts[i].length() > 0) {
                value.append(escape(parts[i]));
                empty = false;
            }
        }
        // N is written even when empty, since a card must have one.
        if (!empty || name.equals("N"))
            appendLine(buf, name, types, value.toString());
    }

    private static void appendProperty(StringBuilder buf, String name, String types, String value, boolean always) {
        if (value == null || value.length() == 0) {
            if (!always)
                return;
            value = "";
        }
        appendLine(buf, name, types, escape(value));
    }

    /** Lines longer than 75 characters are folded: the rest goes on lines that start with a space. */
    private static void appendLine(StringBuilder buf, String name, String types, String value) {
        StringBuilder line = new StringBuilder(name);
        if (types != null)
            line.append(";TYPE=").append(types);
        line.append(':').append(value);
        for (int start = 0; start < line.length(); start += (start == 0) ? 75 : 74) {
            if (start > 0)
                buf.append(' ');
            buf.append(line, start, Math.min(line.length(), start + ((start == 0) ? 75 : 74))).append("\r\n");
        }
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == ',' || c == ';')
                out.append('\\').append(c);
            else if (c == '\n')
                out.append("\\n");
            else if (c != '\r')
                out.append(c);
        }
        return out.toString();
    }

//---------------------------------------------------------------------------
//  Reading
//---------------------------------------------------------------------------

    /**
     * Reads one card. Folded lines (3.0) and quoted-printable soft line breaks (2.1) are joined
     * first. Properties this class does not keep, and text before BEGIN, are skipped. A value of a
     * kind that is already filled goes to the next free field of the same sort, or is dropped.
     */
    void parse(String vc) {
        clear();
        List lines = new ArrayList();
        String[] raw = vc.split("\r\n|\r|\n");
        for (int i = 0; i < raw.length; i++) {
            String line = raw[i];
            int last = lines.size() - 1;
            if (last >= 0 && isSoftBroken((String) lines.get(last))) {
                String prev = (String) lines.get(last);
                lines.set(last, prev.substring(0, prev.length() - 1) + line);
            } else if (last >= 0 && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                lines.set(last, lines.get(last) + line.substring(1));
            } else {
                lines.add(line);
            }
        }

        for (int i = 0; i < lines.size(); i++)
            parseLine((String) lines.get(i));
    }

    private void clear() {
        jobTitle = company = birthday = note = displayName = null;
        mobilePhone = pager = homePhone = homePhone2 = businessPhone = businessPhone2 = homeFax = businessFax = null;
        businessEmail = homeEmail = otherEmail = businessWeb = otherWeb = null;
        firstName = lastName = middleName = null;
        titleIndex = -1;
        addresses[0] = addresses[1] = addresses[2] = null;
    }

    /** A quoted-printable line that ends in '=' goes on in the next line. */
    private static boolean isSoftBroken(String line) {
        int colon = line.indexOf(':');
        return colon > 0 && line.endsWith("=") && line.substring(0, colon).toUpperCase(Locale.ROOT).indexOf("QUOTED-PRINTABLE") != -1;
    }

    private void parseLine(String line) {
        if (line.length() > 0 && line.charAt(0) == '\ufeff')
            line = line.substring(1);
        int colon = line.indexOf(':');
        if (colon <= 0)
            return;

        String[] params = line.substring(0, colon).split(";");
        String name = params[0].trim().toUpperCase(Locale.ROOT);
        // A group prefix ("item1.TEL") is not needed.
        name = name.substring(name.lastIndexOf('.') + 1);
        Set types = new HashSet();
        String encoding = null;
        String charset = null;
        for (int i = 1; i < params.length; i++) {
            String p = params[i].trim().toUpperCase(Locale.ROOT);
            int eq = p.indexOf('=');
            if (eq == -1) {
                if (p.equals("QUOTED-PRINTABLE") || p.equals("BASE64"))
                    encoding = p;
                else
                    types.add(p);
            } else if (p.startsWith("TYPE=")) {
                String[] list = p.substring(5).replace("\"", "").split(",");
                for (int t = 0; t < list.length; t++)
                    types.add(list[t].trim());
            } else if (p.startsWith("ENCODING=")) {
                encoding = p.substring(9);
            } else if (p.startsWith("CHARSET=")) {
                charset = params[i].trim().substring(8);
            }
        }
        if (encoding != null && (encoding.equals("BASE64") || encoding.equals("B")))
            return;

        String value = line.substring(colon + 1);
        if (encoding != null && encoding.equals("QUOTED-PRINTABLE"))
            value = decodeQuotedPrintable(value, charset);

        if (name.equals("N")) {
            String[] parts = splitStructured(value);
            lastName = part(parts, 0);
            firstName = part(parts, 1);
            middleName = part(parts, 2);
            titleIndex = findTitle(part(parts, 3));
        } else if (name.equals("FN")) {
            displayName = unescape(value);
        } else if (name.equals("ORG")) {
            company = part(splitStructured(value), 0);
        } else if (name.equals("TITLE")) {
            jobTitle = unescape(value);
        } else if (name.equals("BDAY")) {
            birthday = unescape(value).trim();
        } else if (name.equals("NOTE")) {
            note = unescape(value);
        } else if (name.equals("TEL")) {
            setPhone(types, unescape(value).trim());
        } else if (name.equals("EMAIL")) {
            setEmail(types, unescape(value).trim());
        } else if (name.equals("URL")) {
            String url = unescape(value).trim();
            if (types.contains("WORK") && businessWeb == null)
                businessWeb = url;
            else if (otherWeb == null)
                otherWeb = url;
            else if (businessWeb == null)
                businessWeb = url;
        } else if (name.equals("ADR")) {
            int kind = types.contains("HOME") ? 1 : types.contains("WORK") ? 2 : 0;
            String[] parts = splitStructured(value);
            // The post office box and extended address go on the street's first lines.
            String street = join("\n", new String[]{part(parts, 0), part(parts, 1), part(parts, 2)});
            if (addresses[kind] == null)
                addresses[kind] = new String[]{street, part(parts, 3), part(parts, 4), part(parts, 5), part(parts, 6)};
        }
    }

    private void setPhone(Set types, String number) {
        if (number.length() == 0)
            return;
        if (types.contains("CELL")) {
            if (mobilePhone == null)
                mobilePhone = number;
        } else if (types.contains("PAGER")) {
            if (pager == null)
                pager = number;
        } else if (types.contains("FAX")) {
            if (types.contains("HOME") && homeFax == null)
                homeFax = number;
            else if (businessFax == null)
                businessFax = number;
        } else if (types.contains("WORK")) {
            if (businessPhone == null)
                businessPhone = number;
            else if (businessPhone2 == null)
                businessPhone2 = number;
        } else {
            // Home, or a number of no kind.
            if (homePhone == null)
                homePhone = number;
            else if (homePhone2 == null)
                homePhone2 = number;
        }
    }

    private void setEmail(Set types, String email) {
        if (email.length() == 0)
            return;
        if (types.contains("WORK") && businessEmail == null)
            businessEmail = email;
        else if (types.contains("HOME") && homeEmail == null)
            homeEmail = email;
        else if (otherEmail == null)
            otherEmail = email;
        else if (homeEmail == null)
            homeEmail = email;
        else if (businessEmail == null)
            businessEmail = email;
    }

    /** The TitleText entry that matches the prefix ignoring case and one trailing period, else -1. */
    private static int findTitle(String prefix) {
        if (prefix == null)
            return -1;
        String value = prefix.trim();
        if (value.endsWith("."))
            value = value.substring(0, value.length() - 1);
        String[] titleText = ResourceLoader.getStringArray("TitleText");
        for (int i = 0; i < titleText.length; i++) {
            if (titleText[i].equalsIgnoreCase(value))
                return i;
        }
        return -1;
    }

    /** Splits at each ';' that is not escaped and unescapes the parts. */
    private static String[] splitStructured(String value) {
        List parts = new ArrayList();
        int start = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\')
                i++;
            else if (c == ';') {
                parts.add(unescape(value.substring(start, i)));
                start = i + 1;
            }
        }
        parts.add(unescape(value.substring(start)));
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    private static String part(String[] parts, int index) {
        if (index >= parts.length)
            return null;
        String s = parts[index].trim();
        return (s.length() == 0) ? null : s;
    }

    /** Undoes \n, \N, \, \; and \\; any other backslash stays as it is. */
    private static String unescape(String value) {
        if (value.indexOf('\\') == -1)
            return value;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(i + 1);
                if (n == 'n' || n == 'N') {
                    out.append('\n');
                    i++;
                    continue;
                } else if (n == ',' || n == ';' || n == '\\') {
                    out.append(n);
                    i++;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Decodes the bytes in the named character set, UTF-8 when it is missing or unknown. */
    private static String decodeQuotedPrintable(String value, String charset) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=' && i + 2 < value.length() && Character.digit(value.charAt(i + 1), 16) >= 0 && Character.digit(value.charAt(i + 2), 16) >= 0) {
                bytes.write(Character.digit(value.charAt(i + 1), 16) * 16 + Character.digit(value.charAt(i + 2), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        Charset cs = StandardCharsets.UTF_8;
        try {
            if (charset != null)
                cs = Charset.forName(charset.replace("\"", ""));
        } catch (Exception e) {
            // Unknown names fall back to UTF-8.
        }
        return new String(bytes.toByteArray(), cs);
    }

    private static String join(String separator, String[] parts) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null || parts[i].length() == 0)
                continue;
            if (out.length() > 0)
                out.append(separator);
            out.append(parts[i]);
        }
        return out.toString();
    }

    private static String nonNull(String s) {
        return (s == null) ? "" : s;
    }
}
