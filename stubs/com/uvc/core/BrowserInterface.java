/* Stand-in for the client's browser/mail/phone service: records each request instead of acting on it. */
package com.uvc.core;

import com.uvc.data.EmailInfoData;

import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BrowserInterface extends RequestLog {
    /** Records into the host's log, beside its other requests. */
    public BrowserInterface(RequestLog host) {
        super(host.requests);
    }

    public void showDocument(URL url, Component parent) {
        record("showDocument", url);
    }

    public void sendMail(EmailInfoData recipient, String subject, String body, boolean openEditor, boolean sendNow) {
        List<Object> to = new ArrayList<Object>();
        if (recipient != null) {
            to.add(recipient.getEmail());
        }
        record("sendMail", to, subject, body, new ArrayList<Object>(), openEditor, sendNow);
    }

    public void sendMail(List recipients, String subject, String body, List attachments, boolean openEditor, boolean sendNow) {
        record("sendMail", copy(recipients), subject, body, copy(attachments), openEditor, sendNow);
    }

    public void callTo(String number) {
        record("callTo", number);
    }

    private static List<Object> copy(List list) {
        List<Object> result = new ArrayList<Object>();
        if (list != null) {
            for (Object item : list) {
                result.add(String.valueOf(item));
            }
        }
        return result;
    }
}
