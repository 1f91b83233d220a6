package model;

import com.uvc.core.AbstractApplication;
import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Shows and edits the values of field rows (FieldEntry), for example the criteria of a search.
 * The base model edits every value as text; the custom-field entry (id -1) picks one of the
 * module's custom fields by name. Subclasses give dates and choices their own editors, using the
 * shared dateField and comboBox. Editors are shared by all rows.
 */
public abstract class FieldEditorModel
{

    protected FieldEditorModel(int moduleType, AbstractApplication application)
    {
        this.moduleType = moduleType;
        this.application = application;
        textField = new JTextField();
        dateField = new DateField();
        comboBox = new JComboBox<Object>();
    }

    public String getDisplayValue(FieldEntry entry)
    {
        Object value = entry.getValue();
        return value == null ? "" : value.toString();
    }

    /**
     * Stores the value the editor produced; null takes the text of the shared text editor.
     * Returns whether the value was accepted.
     */
    public boolean commitValue(FieldEntry entry, Object value)
    {
        if(entry.fieldId == -1)
            value = comboBox.getSelectedItem();
        else
        if(value == null)
            value = textField.getText();
        entry.setValue(value);
        return true;
    }

    /**
     * Operators 0 and 1 (contains, does not contain) compare text, so the base editor is the text
     * field for every field but the custom-field choice.
     */
    public Component getEditorComponent(FieldEntry entry, int operator)
    {
        resetEditors();
        if(entry.fieldId == -1)
        {
            comboBox.setModel(new DefaultComboBoxModel<Object>(getCustomFieldNames()));
            comboBox.setSelectedItem(entry.getValue());
            return comboBox;
        }
        textField.setText(getDisplayValue(entry));
        return textField;
    }

    protected void resetEditors()
    {
        textField.setText("");
        dateField.setDate(null);
        comboBox.setModel(new DefaultComboBoxModel<Object>());
        comboBox.setEditable(false);
    }

    /**
     * Names of the current user's custom fields of this module, in template order.
     */
    private Object[] getCustomFieldNames()
    {
        String template = application.getUserPreferenceData().getModuleCustomFieldsTemplate(moduleType, application.getGlobalPool().getUserIDCode());
        List<CustomField> fields = template == null ? null : LinkedItemLoader.parseTemplate(template);
        if(fields == null)
            return new Object[0];
        Object names[] = new Object[fields.size()];
        for(int i = 0; i < names.length; i++)
            names[i] = fields.get(i).name;
        return names;
    }

    /**
     * Text field for a date in the host's medium date format; an empty or unreadable text means
     * no date.
     */
    protected static class DateField extends JTextField
    {

        public Calendar getCalendar()
        {
            String text = getText().trim();
            if(text.length() == 0)
                return null;
            try
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(LocaleUtils.getDateFormat(DateFormat.MEDIUM).parse(text));
                return calendar;
            }
            catch(ParseException e)
            {
                return null;
            }
        }

        public void setDate(Date date)
        {
            setText(date == null ? "" : LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(date));
        }
    }

    private final int moduleType;
    private final AbstractApplication application;
    private final JTextField textField;
    protected final DateField dateField;
    protected final JComboBox<Object> comboBox;
}
