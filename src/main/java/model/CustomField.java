package model;

/**
 * One user-defined contact field from a custom-field template (see LinkedItemLoader): its name,
 * which keys the value in a contact's stored values, the label shown for it, whether it is hidden,
 * and the value of the contact being shown.
 */
public class CustomField
{

    public CustomField(String name, String label, boolean hidden)
    {
        this.name = name;
        this.label = label;
        this.hidden = hidden;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * The value as shown and printed: null when there is nothing to show.
     */
    public String getDisplayValue()
    {
        return value == null || value.trim().length() == 0 ? null : value;
    }

    public final String name;
    public final String label;
    public final boolean hidden;
    private String value;
}
