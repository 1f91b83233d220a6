package model;

/**
 * One field a FieldEditorModel offers: its label, its id (the value FieldEntry.fieldId holds) and
 * its kind.
 */
public class FieldDescriptor
{

    public FieldDescriptor(String label, int id, FieldType type)
    {
        this.label = label;
        this.id = id;
        this.type = type;
    }

    /**
     * The label, so a list or combo box of descriptors shows the field names.
     */
    @Override
    public String toString()
    {
        return label;
    }

    public final String label;
    public final int id;
    public final FieldType type;
}
