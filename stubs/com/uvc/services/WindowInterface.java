/* Stand-in for the client's window handle around a module's detail panel. */
package com.uvc.services;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;

import java.awt.Component;

public interface WindowInterface {
    AbstractDetailPanel getDetailPanel();

    /** userRequest true lets the panel veto the close; false closes after telling it. */
    void doClose(boolean userRequest);

    void activate();

    void setTitle(String title);

    void setGlassPane(Component glassPane);

    void setMenuItems(ModuleActionComponentData[] items);

    void setToolbarItems(ModuleActionComponentData[] items);

    void setupWindowLocation(boolean center, int extraHeight);
}
