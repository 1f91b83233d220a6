/* Stand-in for the client's window menu (the list of open windows). */
package com.uvc.services;

import javax.swing.JMenu;

public interface WindowMenuInterface {
    JMenu getWindowMenu();
}
