/* Stand-in for the client framework's print panel: lays its content out into a document the host prints. */
package com.uvc.module;

import java.awt.print.PageFormat;

public interface PrintablePanelInterface extends PluggablePanelInterface {
    /** Answers the document to print; the host prints its text (toString()). */
    Object prepareDocument(Object document, PageFormat format);
}
