/* Stand-in for the client framework's source of a module's menus and toolbar items. */
package com.uvc.module;

import java.util.List;

import javax.swing.JMenu;

public interface ModuleActionComponentsInterface {
    enum LoadingPhase { PHASE1, PHASE2 }

    enum ParentType { MENUBAR, VIEW, DEFAULT, MAIN_TOOLBAR }

    /** ModuleActionComponentData for the menu bar; PHASE1 before initialize, PHASE2 after. */
    List setupMainMenuItems(LoadingPhase phase);

    List setupToolbarItems(LoadingPhase phase);

    /** Called as a menu opens, to update its items. */
    void updateUIMainMenu(JMenu menu, ParentType parent);
}
