/* Stand-in for the client's shared window handling: a window that can build a Window menu (its list of open windows). */
package windows;

import com.uvc.core.MenuBuilder;
import com.uvc.services.WindowMenuInterface;

public interface WindowMenuProvider {
    /** A Window menu for this window, or null. */
    WindowMenuInterface createWindowMenu(MenuBuilder menuBuilder, boolean popup, boolean withShortcuts);
}
