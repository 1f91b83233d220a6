/*
 * Renders each entry of the contact panel's alphabet strip with the base list renderer, then
 * centers its text.
 */
package app.contact;

import com.uvc.ui.render.ListCellRendererBase;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

class AlphabetCellRenderer extends ListCellRendererBase {
	final ContactBrowserPanel panel;

  AlphabetCellRenderer(final ContactBrowserPanel panel) {
    super();
	this.panel = panel;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object object, final int n, final boolean b, final boolean b2) {
    // The base renderer builds the component, and the cast below requires it to be a JLabel so its
    // alignment can be set.
    final Component component = super.getListCellRendererComponent(list, object, n, b, b2);
    ((JLabel) component).setHorizontalAlignment(SwingConstants.CENTER);
    return component;
  }
}
