package model;

/**
 * One row of a field editor: the id of the chosen field and the value entered for it. The value's
 * class depends on the field (String for text, Date for dates, Integer for choices).
 */
public class FieldEntry
{

    public FieldEntry(int fieldId, Object value)
    {
        this.fieldId = fieldId;
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public int fieldId;
    private Object value;
}
