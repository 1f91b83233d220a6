/* Stand-in for the client framework's application interface: the module and panel kinds the host knows. */
package com.uvc.core;

public interface ApplicationInterface {
    enum ModuleType { CONTACT }

    enum PluggablePanelType { CONTACTFRAME }
}
