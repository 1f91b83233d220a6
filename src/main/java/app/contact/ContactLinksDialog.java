/*
 * Shows a dialog with one or two link panels for a contact and saves their edits in the
 * background. The constructor stacks a contact-level GroupLinkPanel into a vertical content panel,
 * and adds a second, group-level one for group contacts. A header text sits above the panels and a
 * button panel below them. apply checks both panels for changes and simply closes the dialog when
 * there are none. Otherwise it covers the dialog with a glass-pane progress overlay and hands a
 * LinksDialogTask to the application thread pool, which saves the panels and later closes the
 * dialog.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.gui.ProgressOverlay;
import com.uvc.gui.ProgressStyle;
import com.uvc.ui.ThemeUtils;
import com.uvc.gui.dialogs.DialogButtonPanel;
import com.uvc.gui.dialogs.HeaderPanel;
import resources.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
*<p>Title: ContactLinksDialog</p>
*<p>Description: A wrapper dialog that extends {@link com.uvc.ui.dialog.BaseDialog} and is used
* to show contact links.</p>
*/
public class ContactLinksDialog extends com.uvc.ui.dialog.BaseDialog {
	/**
	 * groupLinks stays null unless the contact is a group contact, so apply and LinksDialogTask
	 * test it for null before using it.
	 */
	GroupLinkPanel contactLinks, 
		groupLinks = null;
	ContactModulePanel view;
	AbstractApplication application;
	int userCode;
	private ResourceBundle labels = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
	private JPanel contentPanel;
	
	/**
	 * Constructor of dialog
	 */ 
	public ContactLinksDialog(final Frame frame, boolean modal, ContactInfoDetails c, int userCode, ContactModulePanel contactModulePanel, AbstractApplication application) {
		super(frame, modal);
		view = contactModulePanel;
		this.userCode = userCode;
		this.application = application;
		// Must run before the panels below are added, because it creates contentPanel and places
		// it in the CENTER region.
		buildContentPanel();
		// An empty FlowLayout panel is added before each link panel and holds no components here.
		JPanel panelHeader = new JPanel();
		panelHeader.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
		// Create panel that shows Contact links for contact
		contentPanel.add(panelHeader);
		contactLinks = new GroupLinkPanel(contactModulePanel, c.getCode(), userCode, false, c.toString(), application);
		contentPanel.add(contactLinks);
		// Create panel that shows links where contact is involved on group level
		if (c.isGroupContact()) {
			panelHeader = new JPanel();
			panelHeader.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
			contentPanel.add(panelHeader);
			groupLinks = new GroupLinkPanel(contactModulePanel, c.getCode(), userCode, true, c.toString(), application);
			contentPanel.add(groupLinks);			
		}
		getContentPane().add(new HeaderPanel(null, labels.getString("You_can_view_and_set_the_links_between_contacts"), null), BorderLayout.NORTH);
		setTitle(labels.getString("LinksDialog.Form.title") + c.toString());
		getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);
		packDialog(true);
		ThemeUtils.applyTheme(this, true, true);
	}

	private void buildContentPanel() {
		contentPanel = new JPanel();
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
	}

	/** Saves changed links */
	public boolean apply() {

		// Returns true on every path. When there are changes, the dialog is not closed here but
		// later, by LinksDialogTask.runSwingUpdate after saving.
		setBusy(true);

		boolean modified = false;
		if (groupLinks != null) {
			modified = groupLinks.hasChanges();
		}
		// A change in either panel is enough to save both. For example, an unchanged group panel
		// and a changed contact panel still set modified to true.
		if (!modified && contactLinks.hasChanges()) {
			modified = true;
		}

		if (!modified) {
			closeDialog();
			return (true);
		}

		// Show progress dialog in background
		JComponent dialog = ProgressOverlay.create(ProgressStyle.GLASS_PANE, false);
		setGlassPane(dialog); 
		dialog.setVisible(true);
		application.getThreadPool().invokeInBackground(new LinksDialogTask(this, dialog));
		return true;
	}
}
