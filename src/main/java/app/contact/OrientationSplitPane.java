/*
 * Split pane that, on every orientation change, rebuilds the owner's left and right panels so the
 * detail panel and the table and list sit on the proper sides. It then resets the borders and
 * passes the orientation to the detail panel. Nothing is rearranged until owner.detailPanel
 * exists.
 */
package app.contact;

import com.uvc.paint.BorderUtils;
import com.uvc.border.EdgeBorder;
import com.uvc.ui.ThemeUtils;
import com.uvc.ui.split.ThemedSplitPane;
import com.uvc.utils.LocaleUtils;

import java.awt.Color;

import javax.swing.JSplitPane;

class OrientationSplitPane extends ThemedSplitPane {
  final ContactBrowserPanel owner;

  OrientationSplitPane(ContactBrowserPanel owner) {
    super(false, 400);
    this.owner = owner;
  }

  @Override
  public void setOrientation(int orient) {
    super.setOrientation(orient);
    // The super call comes first, so getOrientation below already returns the new value.
    if (owner.detailPanel != null) {
      owner.leftPanel.removeAll();
      owner.rightPanel.removeAll();
      // Only a horizontal split in a right-to-left locale puts the detail panel on the left. Every
      // other case, including a vertical split, keeps the table on the left.
      if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT &&
        !LocaleUtils.getComponentOrientation().isLeftToRight()) {
        owner.leftPanel.add(owner.detailPanel);
        owner.rightPanel.add(owner.tableScroll);
        owner.rightPanel.add(owner.listScroll, "Before");
      }
      else {
        owner.leftPanel.add(owner.tableScroll);
        owner.leftPanel.add(owner.listScroll, "Before");
        owner.rightPanel.add(owner.detailPanel);
      }
      // Revalidation is needed after removeAll and add so the panels lay out their new children.
      owner.leftPanel.revalidate();
      owner.rightPanel.revalidate();
      owner.leftPanel.setBorder(null);
      owner.rightPanel.setBorder(null);
      owner.tableScroll.setViewportBorder(new EdgeBorder(false, false, true, false, Color.white));
      if (ThemeUtils.isCustomTheme()) {
        if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT && !LocaleUtils.getComponentOrientation().isLeftToRight())
          ThemeUtils.setPanelBorders(owner.rightPanel, true, true, true, true, true);
        else
          ThemeUtils.setPanelBorders(owner.leftPanel, true,true,false,true,true);
        BorderUtils.applyBorder(owner.tableScroll, false, false, false, false, null, 480);
      }
      else if (orient == HORIZONTAL_SPLIT) {
        if (LocaleUtils.getComponentOrientation().isLeftToRight())
          ThemeUtils.setPanelBorders(owner.leftPanel, false, true, false, true, true);
        else
          ThemeUtils.setPanelBorders(owner.rightPanel, false, true, true, true, false);
      }
      else {
        ThemeUtils.setPanelBorders(owner.leftPanel,false,true,false,true,false);
      }
      owner.detailPanel.updateLayout(orient);
    }
  }

}
