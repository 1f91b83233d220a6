/*
 * Supplies the field list for editing contact field entries and specialises display, editing and
 * committing for two fields. Field 2 is shown as a medium date and edited with the inherited date
 * field. Field 15 is shown as text from the PersonalBusinessText array and edited with the
 * inherited combo box. getEditorComponent prepares an editor, commitValue reads it back into the
 * entry, and getDisplayValue turns the stored value into text; every other field goes to the base
 * class.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.ListComboModel;
import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import model.FieldDescriptor;
import model.FieldEditorModel;
import model.FieldEntry;
import model.FieldType;
import resources.ResourceLoader;

public class ContactFieldTableModel extends FieldEditorModel
{

    public ContactFieldTableModel(AbstractApplication application)
    {
        super(0, application);
        bundle = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
        // Ids 0 to 17 map to contact fields and -1 is the entry that chooses a custom field; every
        // label but the last comes from the contact bundle.
        fields = (new FieldDescriptor[] {
            new FieldDescriptor(bundle.getString("Name"), 0, FieldType.TEXT), new FieldDescriptor(bundle.getString("Contact_Notes"), 1, FieldType.NOTE), new FieldDescriptor(bundle.getString("Birthday_Date"), 2, FieldType.DATE), new FieldDescriptor(bundle.getString("Home_Phone"), 3, FieldType.TEXT), new FieldDescriptor(bundle.getString("Work_Phone"), 4, FieldType.TEXT), new FieldDescriptor(bundle.getString("Cell_Phone"), 5, FieldType.TEXT), new FieldDescriptor(bundle.getString("Email"), 6, FieldType.TEXT), new FieldDescriptor(bundle.getString("Work_Email"), 7, FieldType.TEXT), new FieldDescriptor(bundle.getString("Home_Email"), 8, FieldType.TEXT), new FieldDescriptor(bundle.getString("Company"), 9, FieldType.TEXT), 
            new FieldDescriptor(bundle.getString("URL"), 10, FieldType.TEXT), new FieldDescriptor(bundle.getString("Work_URL"), 11, FieldType.TEXT), new FieldDescriptor(bundle.getString("Home_Fax"), 12, FieldType.TEXT), new FieldDescriptor(bundle.getString("Work_Fax"), 13, FieldType.TEXT), new FieldDescriptor(bundle.getString("Pager"), 14, FieldType.TEXT), new FieldDescriptor(bundle.getString("Personal/Business"), 15, FieldType.CHOICE), new FieldDescriptor(bundle.getString("Home_Address"), 16, FieldType.TEXT), new FieldDescriptor(bundle.getString("Business_Address"), 17, FieldType.TEXT), new FieldDescriptor(LocaleUtils.getString("Resources/LocaleInfo", "Select_Custom_Field..."), -1, FieldType.CHOICE)
        });
    }

    @Override
    public String getDisplayValue(FieldEntry entry)
    {
        // A null date or any failure, such as a stored value that is not a Date, shows as an empty
        // string.
        if(entry.fieldId == 2)
        {
            try
            {
                Date date = (Date)entry.getValue();
                if(date == null)
                    return "";
                else
                    return LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(date);
            }
            catch(Throwable throwable)
            {
                return "";
            }
        } else
        if(entry.fieldId == 15)
        {
            try
            {
                // The stored Integer indexes PersonalBusinessText; -1 shows nothing, and a missing
                // value or an out-of-range index lands in the catch and also shows nothing.
                int i = ((Integer)entry.getValue()).intValue();
                if(i == -1)
                    return "";
                else
                    return ResourceLoader.getStringArray("PersonalBusinessText")[i];
            }
            catch(Throwable throwable1)
            {
                return "";
            }
        } else
        {
            return super.getDisplayValue(entry);
        }
    }

    @Override
    public boolean commitValue(FieldEntry entry, Object value)
    {
        if(entry.fieldId == 2)
        {
            // Without a calendar the entry gets an empty String rather than a Date, which
            // getDisplayValue then shows as empty through its catch.
            Calendar calendar = dateField.getCalendar();
            if(calendar == null)
                entry.setValue("");
            else
                entry.setValue(calendar.getTime());
        } else
        if(entry.fieldId == 15)
            entry.setValue(Integer.valueOf(comboBox.getSelectedIndex()));
        else
        return super.commitValue(entry, value);
        // Both special fields always report a successful commit.
        return true;
    }

    @Override
    public Component getEditorComponent(FieldEntry entry, int operator)
    {
        // Editors are reset on each request so no value from an earlier entry remains.
        resetEditors();
        // Values 0 and 1 of operator always use the base editor, even for date and choice fields.
        if(operator == 0 || operator == 1)
            return super.getEditorComponent(entry, operator);
        if(entry.fieldId == 2)
        {
            try
            {
                // A value that is not a Date leaves the date field as resetEditors left it.
                Date date = (Date)entry.getValue();
                dateField.setDate(date);
            }
            catch(Throwable throwable) { }
            return dateField;
        }
        if(entry.fieldId == 15)
        {
            try
            {
                // The model is rebuilt on each call; a bad stored value is swallowed by the catch
                // and the combo box is still returned.
                comboBox.setModel(new ListComboModel(ResourceLoader.getStringArray("PersonalBusinessText"), true));
                comboBox.setEditable(false);
                int j = ((Integer)entry.getValue()).intValue();
                comboBox.setSelectedIndex(j);
            }
            catch(Throwable throwable1) { }
            return comboBox;
        } else
        {
            return super.getEditorComponent(entry, operator);
        }
    }

    /**
     * Returns the array itself, so a caller changing it changes this model's fields.
     */
    public FieldDescriptor[] getFields()
    {
        return fields;
    }

    private final ResourceBundle bundle;
    private final FieldDescriptor fields[];
}
