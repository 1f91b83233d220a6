/* Stand-in for the client framework's localized menu that asks its module to update it each time it opens. */
package com.uvc.ui;

import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.utils.LocaleUtils;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class MenuGroup extends AppMenu {
    private ModuleActionComponentsInterface menuUpdater;

    /** command may be null; with mnemonic set, the first letter of the text is the mnemonic. */
    public MenuGroup(String bundle, String key, String command, boolean mnemonic) {
        super();
        String text = LocaleUtils.getString(bundle, key);
        setText(text);
        if (command != null) {
            setActionCommand(command);
        }
        if (mnemonic && text != null && text.length() > 0) {
            setMnemonic(text.charAt(0));
        }
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent event) {
                if (menuUpdater != null) {
                    menuUpdater.updateUIMainMenu(MenuGroup.this, ModuleActionComponentsInterface.ParentType.DEFAULT);
                }
            }

            public void menuDeselected(MenuEvent event) {
            }

            public void menuCanceled(MenuEvent event) {
            }
        });
    }

    /** The updater's updateUIMainMenu(this, DEFAULT) runs each time the menu opens. */
    public void setMenuUpdater(ModuleActionComponentsInterface updater) {
        menuUpdater = updater;
    }
}
