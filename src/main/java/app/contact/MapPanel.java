/*
 * Shows a static map for a street, city and country, with a button that opens the same address in
 * the web browser. The constructor lays out a spinner overlay, the map pane and the button bar,
 * shows the spinner, and starts MapLoadTask. That task fills the pane and then hides the spinner.
 * The browser address is built from the URL-encoded street, city and country.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.ContainerPanel;
import com.uvc.gui.ProgressOverlay;
import com.uvc.gui.ProgressStyle;
import com.uvc.ui.button.Icon2;
import com.uvc.ui.button.IconButton;
import com.uvc.gui.widgets.StaticMapRequest;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MapPanel extends ContainerPanel implements ActionListener {
	
	private JButton browserButton;
	private JPanel buttonPanel;
	private String mapUrl;
	private AbstractApplication application;
	JComponent loadingOverlay;
	StaticMapRequest mapSettings;

	public MapPanel(AbstractApplication application, String street, String city, String country) {
		
		// Runs first and sets a BorderLayout. The overlay layout set below replaces it, and
		// buttonPanel is added again under that new layout.
		buildToolbar();
		
		// Settings of dynamic content overlay panel
		loadingOverlay = ProgressOverlay.create(ProgressStyle.SPINNER, false);
		loadingOverlay.setBounds(0, 0, 40, 40);
		loadingOverlay.setVisible(false);
		
		// Add overlay and content panel
		setLayout(new com.uvc.ui.layout.OverlayLayoutWrapper(new BorderLayout()));	
		// Index 0 puts the overlay first in the child order, so Swing paints it above the map.
		add(loadingOverlay, "overlay", 0);
		add(buttonPanel, BorderLayout.SOUTH);
		this.application = application;
		
		// Initialize pane map with initial map configuration
		mapSettings = new StaticMapRequest(street, city, country).setSize(600, 400).setMapType("roadmap");
		com.uvc.gui.widgets.MapPane paneMap = new com.uvc.gui.widgets.MapPane();
		paneMap.setPreferredSize(new Dimension(600,400));
		add(paneMap, BorderLayout.CENTER);

		try {
			// Each part is URL-encoded as UTF-8 and joined with commas. If encoding throws, the
			// error is logged and the browser button is hidden.
			mapUrl = "http://maps.google.com/maps?q=" + URLEncoder.encode(street, "UTF-8") + "," + URLEncoder.encode(city, "UTF-8") + "," + URLEncoder.encode(country, "UTF-8");
		} catch (Throwable t) {
			UVCLogger.log(t, null, true);
			browserButton.setVisible(false);
		}
		// Shown just before the background load starts; MapLoadTask.runSwingUpdate hides it again.
		loadingOverlay.setVisible(true);
		application.getThreadPool().invokeInBackground(new MapLoadTask(this, paneMap));
		browserButton.addActionListener(this);
	}
	
	private void buildToolbar() {
		
		buttonPanel = new JPanel();
		browserButton = new IconButton(Icon2.DEFAULT, 16);
		this.setLayout(new BorderLayout());
		browserButton.setForeground(Color.blue);
		browserButton.setText("Open in Browser");
		buttonPanel.add(browserButton);
		this.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Opens mapUrl through the application's browser interface, and ignores a
	 * MalformedURLException.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			application.getBrowserInterface().showDocument(new URL(mapUrl), this);			
		} catch (MalformedURLException e) {
		}
	}
}
