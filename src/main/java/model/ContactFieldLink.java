package model;

import com.uvc.data.ContactInfoNodeData;

/**
 * A phone-type entry (phone, fax, pager): the number with its area code, extension and the index
 * of the phone format it is shown in.
 */
public class ContactFieldLink extends ContactEntry {
    private final String areaCode;
    private final String extension;
    private final int formatIndex;

    public ContactFieldLink(ContactInfoNodeData.ContactInfoNodeType type, String areaCode, Object value,
                            String extension, int formatIndex) {
        super(type, value);
        this.areaCode = areaCode;
        this.extension = extension;
        this.formatIndex = formatIndex;
    }

    /** The index of the phone format. */
    public int getType() {
        return formatIndex;
    }

    /** The number to dial: area code and number. */
    public String getNumber() {
        return (areaCode == null || areaCode.trim().length() == 0 ? "" : areaCode.trim() + " ") + getName();
    }

    /** Area code, number and extension. */
    @Override
    public String formatValue(boolean emphasize, boolean validate) {
        String text = getNumber();
        if (extension != null && extension.trim().length() > 0)
            text += " x" + extension.trim();
        return text;
    }

    @Override
    public Object clone() {
        return new ContactFieldLink(entryType, areaCode, value, extension, formatIndex);
    }
}
