/*
 * Fetches the map for a MapPanel's request in the background and sets it on the pane, logging any
 * failure. Afterwards it hides the panel's spinner and repaints the panel.
 */
package app.contact;

import com.uvc.utils.UVCLogger;

class MapLoadTask implements com.uvc.ui.SwingTask {
	
	final com.uvc.gui.widgets.MapPane mapPane;
	final MapPanel owner;
	
	MapLoadTask(MapPanel owner, com.uvc.gui.widgets.MapPane mapPane) {
		this.owner = owner;
		this.mapPane = mapPane;
	}
	
	public void run() {

		try {
			mapPane.setMap(owner.mapSettings.fetch());
		} catch (Throwable t) {
			UVCLogger.log(t, null, true);
		}
	}
	
	public void runSwingUpdate() {
		owner.loadingOverlay.setVisible(false);
		owner.repaint();
	}
}
