/*
 * Turns a settled choice in the alphabet strip into the panel's letter filter, then asks the panel
 * for a normal refresh.
 */
package app.contact;

import com.uvc.core.RefreshScreenInterface;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AlphabetSelectionListener implements ListSelectionListener {
	final ContactBrowserPanel panel;

  AlphabetSelectionListener(final ContactBrowserPanel panel) {
	this.panel = panel;
  }

  public void valueChanged(final ListSelectionEvent listSelectionEvent) {
    if (listSelectionEvent.getValueIsAdjusting()) {
      return;
    }
    // Index 0 is the All entry and -1 means no selection, and both clear the filter. Any other
    // entry is padded, so " B " becomes "B".
    if (panel.alphabetList.getSelectedIndex() <= 0) {
      panel.alphabetFilter = null;
    } else {
      panel.alphabetFilter = panel.alphabetList.getSelectedValue().toString().trim();
    }
    panel.onRefresh(RefreshScreenInterface.RefreshType.NORMAL);
  }
}
