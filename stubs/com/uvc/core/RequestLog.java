/* Stand-in for the client host: keeps the requests a stand-in service received and prints each one. */
package com.uvc.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestLog {
    /** Every request in arrival order; tests read it. */
    public final List<HostRequest> requests;

    public RequestLog() {
        this(Collections.synchronizedList(new ArrayList<HostRequest>()));
    }

    /** A service of the host records into the host's own list. */
    protected RequestLog(List<HostRequest> requests) {
        this.requests = requests;
    }

    protected HostRequest record(String kind, Object... args) {
        HostRequest request = new HostRequest(kind, args);
        requests.add(request);
        System.out.println("[host] " + request);
        return request;
    }
}
