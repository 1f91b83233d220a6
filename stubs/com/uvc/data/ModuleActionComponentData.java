/* Stand-in for the client framework's menu/toolbar item a module hands to the host. */
package com.uvc.data;

import com.uvc.module.ModuleActionComponentsInterface;

import javax.swing.JComponent;

public class ModuleActionComponentData {
    private final ModuleActionComponentsInterface.ParentType parentID;
    private final int position;
    private final JComponent component;

    /** position -1 means "append". */
    public ModuleActionComponentData(ModuleActionComponentsInterface.ParentType parentID, int position, JComponent component) {
        this.parentID = parentID;
        this.position = position;
        this.component = component;
    }

    public ModuleActionComponentsInterface.ParentType getParentID() {
        return parentID;
    }

    public JComponent getComponent() {
        return component;
    }
}
