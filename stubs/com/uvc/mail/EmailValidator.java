/* Stand-in for the client framework's e-mail address check: plain syntax, local@domain.tld. */
package com.uvc.mail;

import java.util.regex.Pattern;

public final class EmailValidator {
    private static final EmailValidator INSTANCE = new EmailValidator();
    private static final Pattern ADDRESS = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
            + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");

    private EmailValidator() {
    }

    public static EmailValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValid(String address) {
        return address != null && ADDRESS.matcher(address.trim()).matches();
    }
}
