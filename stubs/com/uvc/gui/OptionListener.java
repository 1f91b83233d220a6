/* Stand-in for the client framework's option listener: told which option the user chose in a prompt. */
package com.uvc.gui;

public interface OptionListener {
    /** action is the id the prompt was opened with, option the chosen option (0 is the first). */
    void optionSelected(int action, int option);
}
