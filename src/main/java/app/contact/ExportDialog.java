/*
 * Builds an export wizard dialog that can be modal or modeless. An ExportWizardPanel fills the
 * centre, a WizardButtonPanel bound to that panel sits at the bottom, and a header text sits at
 * the top. The title is localized, and the theme is applied last.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.dialog.BaseDialog;
import com.uvc.ui.ThemeUtils;
import com.uvc.gui.dialogs.HeaderPanel;
import com.uvc.gui.dialogs.WizardButtonPanel;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Frame;

public class ExportDialog extends BaseDialog {
	private ExportWizardPanel exportPanel; 

	public ExportDialog(Frame parent, boolean modal, GlobalPoolInterface globalPool, AbstractApplication application) {
		super(parent, modal);

		buildContentPanel();
		this.setTitle(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Export"));

		exportPanel = new ExportWizardPanel(this, parent, globalPool, application);
		getContentPane().add(exportPanel, BorderLayout.CENTER);

		// The button panel is given exportPanel, so it must be created after the wizard panel
		// exists.
		WizardButtonPanel h = new WizardButtonPanel(this, exportPanel, false);
		getContentPane().add(h, BorderLayout.SOUTH);
		HeaderPanel header = new HeaderPanel(null, LocaleUtils.getString("Resources/Contact/LocaleInfo", "This_wizard_allows_you_to_export_data_for_mail_merge_or_other_purposes."), null);
		getContentPane().add(header, BorderLayout.NORTH);

		ThemeUtils.applyTheme(this, true, true);
	}
	private void buildContentPanel() {}
}
