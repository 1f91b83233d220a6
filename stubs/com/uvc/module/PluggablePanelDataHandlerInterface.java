/* Stand-in for the client framework's marker for a window panel that hands its item to pluggable panels. */
package com.uvc.module;

public interface PluggablePanelDataHandlerInterface {
}
