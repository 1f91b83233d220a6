package model;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * One condition of an advanced contact search: a field code, an operator and the value entered.
 * Fields: 0 name, 1 notes, 2 birthday, 3 home phone, 4 work phone, 5 cell phone, 6 to 8 e-mails,
 * 9 job title, 10 and 11 web pages, 12 and 13 faxes, 14 pager, 15 contact type, 16 and 17
 * addresses, 18 a custom field. Operators: 0 contains, 1 does not contain, 2 is, 3 is not, 4
 * starts with, 5 ends with. Text compares ignore case.
 */
public class SearchCriterion
{

    public SearchCriterion(int field, int operator, String value)
    {
        this.field = field;
        this.operator = operator;
        this.value = value == null ? "" : value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * A null text counts as empty.
     */
    public boolean matches(String text)
    {
        String s = text == null ? "" : text.toLowerCase();
        String v = value.toLowerCase();
        boolean found;
        switch(operator)
        {
        case 2:
        case 3:
            found = s.equals(v);
            break;
        case 4:
            found = s.startsWith(v);
            break;
        case 5:
            found = s.endsWith(v);
            break;
        default:
            found = s.indexOf(v) != -1;
            break;
        }
        return isNegative() ? !found : found;
    }

    /**
     * The date is compared as the text of its short date format, the way it was typed.
     */
    public boolean matches(Calendar date)
    {
        return matches(date == null ? null : DateFormat.getDateInstance(DateFormat.SHORT).format(date.getTime()));
    }

    /**
     * The value is a number (a contact type, the index in PersonalBusinessText); "contains" and
     * "is" compare equal, their negations unequal.
     */
    public boolean matches(int number)
    {
        boolean found;
        try
        {
            found = Integer.parseInt(value.trim()) == number;
        }
        catch(NumberFormatException e)
        {
            found = false;
        }
        return isNegative() ? !found : found;
    }

    private boolean isNegative()
    {
        return operator == 1 || operator == 3;
    }

    public int field;
    public int operator;
    private String value;
}
