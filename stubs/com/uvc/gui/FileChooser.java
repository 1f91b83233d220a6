/* Stand-in for the client framework's file chooser (a plain JFileChooser; it fires "ApproveSelection" to its action listeners). */
package com.uvc.gui;

import javax.swing.JFileChooser;

public class FileChooser extends JFileChooser {
    public FileChooser() {
        super();
    }
}
