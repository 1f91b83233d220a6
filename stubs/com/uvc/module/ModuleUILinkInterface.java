/* Stand-in for the client framework's module link: another module's items on this module's menus and toolbars. */
package com.uvc.module;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleActionComponentData;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public interface ModuleUILinkInterface {
    enum ItemType { MENU, POPUPMENU, TOOLBAR }

    /** The items to add to the given menu, popup menu or toolbar. */
    ModuleActionComponentData[] getModuleUILinkItems(ItemType type, JComponent container);

    /** Sets the items' state for the selected contacts before the container shows. */
    void updateModuleUILinkItems(ItemType type, JComponent container, int userCode, ContactInfoData[] contacts);

    void releaseModuleUILinkItems(ItemType type, JComponent container);

    void moduleUILinkActionPerformed(ActionEvent event, int userCode, ContactInfoData[] contacts, Object source);
}
