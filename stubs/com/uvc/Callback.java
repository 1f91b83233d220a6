/* Stand-in for the client framework's completion callback. */
package com.uvc;

public interface Callback {
    void done();
}
