/* Stand-in for the client framework's formatted text editor: a JFormattedTextField whose String value follows a digit pattern. */
package com.uvc.ui;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class FormattedEditor extends JFormattedTextField {
    private String pattern;

    public FormattedEditor() {
        super();
        setFocusLostBehavior(JFormattedTextField.COMMIT);
        setFormatterFactory(new DefaultFormatterFactory(new PatternFormatter()));
    }

    /**
     * pattern: '#' stands for one digit, any other character is copied, e.g. "(###) ###-####". A
     * text with exactly as many digits as the pattern has '#' is written in the pattern; any other
     * text is kept as typed. null keeps every text as typed.
     */
    public void setFormat(String pattern) {
        this.pattern = pattern;
    }

    String format(String text) {
        if (text == null) {
            return "";
        }
        text = text.trim();
        if (pattern == null) {
            return text;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        int slots = 0;
        for (int i = 0; i < pattern.length(); i++) {
            if (pattern.charAt(i) == '#') {
                slots++;
            }
        }
        if (slots == 0 || digits.length() != slots) {
            return text;
        }
        StringBuilder result = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            result.append(c == '#' ? digits.charAt(next++) : c);
        }
        return result.toString();
    }

    private class PatternFormatter extends DefaultFormatter {
        PatternFormatter() {
            setOverwriteMode(false);
            setCommitsOnValidEdit(false);
            setValueClass(String.class);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            return format(text);
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            return value == null ? "" : format(value.toString());
        }
    }
}
