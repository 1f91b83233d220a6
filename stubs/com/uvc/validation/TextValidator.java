/* Stand-in for the client framework's text check: text is valid when it holds no control characters but tabs and line breaks. */
package com.uvc.validation;

public class TextValidator {
    private static final TextValidator INSTANCE = new TextValidator();

    public static TextValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValid(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c) && c != '\t' && c != '\n' && c != '\r') {
                return false;
            }
        }
        return true;
    }
}
