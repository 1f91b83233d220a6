/* Stand-in for the client framework's label; callers also use it as a FieldLabel. */
package com.uvc.ui;

public class AppLabel extends FieldLabel {
    public AppLabel() {
        super();
    }
}
