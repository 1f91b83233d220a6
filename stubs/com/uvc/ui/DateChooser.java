/* Stand-in for the client framework's date field: a JTextField holding a date in the locale's short format. */
package com.uvc.ui;

import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DateChooser extends JTextField {
    private final DateFormat format = createFormat();
    private boolean allowNull;

    public DateChooser() {
        super(10);
        format.setLenient(false);
    }

    /** null empties the field. */
    public void setDate(Date date) {
        setText(date == null ? "" : format.format(date));
    }

    /** The date in the field, or null when the field is empty or holds no valid date. */
    public Calendar getDate() {
        Date date = parse();
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Whether an empty field passes validate. */
    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    /**
     * True when the field holds a valid date, or is empty and empty is allowed. Otherwise, as the
     * flags say, shows an error naming fieldName, selects the tab of tabs that holds this field, and
     * puts the focus in the field; then answers false.
     */
    public boolean validate(boolean showMessage, boolean selectTab, boolean focus, String fieldName, JTabbedPane tabs, Component parent) {
        if (getText().trim().length() == 0 ? allowNull : parse() != null) {
            return true;
        }
        if (selectTab && tabs != null) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                Component tab = tabs.getComponentAt(i);
                if (tab != null && (tab == this || tab instanceof Container && ((Container) tab).isAncestorOf(this))) {
                    tabs.setSelectedIndex(i);
                    break;
                }
            }
        }
        if (showMessage) {
            JOptionPane.showMessageDialog(parent != null ? parent : this, fieldName + ": " + getText(), fieldName, JOptionPane.ERROR_MESSAGE);
        }
        if (focus) {
            requestFocusInWindow();
        }
        return false;
    }

    /** The locale's short date format, with the year in four digits so that every year reads back the same. */
    private static DateFormat createFormat() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        if (format instanceof SimpleDateFormat) {
            SimpleDateFormat simple = (SimpleDateFormat) format;
            String pattern = simple.toPattern();
            if (!pattern.contains("yyy")) {
                simple.applyPattern(pattern.replace("yy", "yyyy"));
            }
        }
        return format;
    }

    private Date parse() {
        String text = getText().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
