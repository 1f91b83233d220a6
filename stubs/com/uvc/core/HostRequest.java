/* Stand-in for the client host: one recorded request (mail, call, web page, calendar event, print). */
package com.uvc.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class HostRequest {
    public final String kind;
    public final List<Object> args;

    public HostRequest(String kind, Object... args) {
        this.kind = kind;
        this.args = Collections.unmodifiableList(Arrays.asList(args));
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(kind).append('(');
        for (int i = 0; i < args.size(); i++) {
            if (i > 0) {
                buf.append(", ");
            }
            Object arg = args.get(i);
            buf.append(arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : String.valueOf(arg));
        }
        return buf.append(')').toString();
    }
}
