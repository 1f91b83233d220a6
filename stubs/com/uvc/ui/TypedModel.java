/* Stand-in for the client framework's interface of a model that reports the kind of items it holds. */
package com.uvc.ui;

public interface TypedModel {
    int getType();
}
