/*
 * Edits a contact's phone numbers, phone country code, phone template and address in a Swing panel
 * whose widgets are created only once the panel is showing. Before that, setters write into the
 * contact record held by the owning ContactDetailPanel or cache the mailing-address flag. The
 * first componentShown while showing runs initialize, which lays out the widgets, attaches an
 * AddressPanel and fills everything from the record through loadValues. saveChanges copies widget
 * values back into the record, marks changed fields dirty and returns a change count. The built
 * flag is the shared state that most accessors check before touching any widget.
 */
package app.contact;

import com.uvc.ui.ContainerPanel;
import com.uvc.ui.FieldLabel;
import com.uvc.ui.SeparatorLine;
import com.uvc.ui.TextField;
import com.uvc.utils.LocaleUtils;
import resources.ResourceLoader;
import ui.phone.PhoneTemplateButton;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

class PhonePanel extends ContainerPanel implements ComponentListener {
    /**
     * Owner whose contactDetails record and storeContext defaults are read and written here; the
     * panel keeps no copy of the data itself.
     */
    private ContactDetailPanel contact;
    /**
     * Becomes true once, at the start of initialize, and never resets; every widget field except
     * labels and the bundle is null while it is false.
     */
    private boolean built = false;

    private ResourceBundle labels = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
    private AddressPanel addressEditor;
    /**
     * Holds the mailing-address choice made before the build so initialize can hand it to
     * addressEditor; after the build the editor's own state is what isMailingAddress reports.
     */
    private boolean mailingAddress = false;
    private JSeparator separator;
    private JLabel countryCodeLabel;
    private JLabel faxLabel;
    private JLabel homeLabel;
    private JLabel homePhoneLabel;
    private JLabel phone2Label;

    private JLabel phoneIconLabel;
    private JPanel phoneListPanel;

    private JPanel phonePanel;
    private JButton templateButton;
    private JPanel spacerPanel;

    private TextField countryCodeField;

    private com.uvc.h.PhoneNumberField phoneField;

    private com.uvc.h.PhoneNumberField phone2Field;

    private com.uvc.h.PhoneNumberField faxField;

    PhonePanel(ContactDetailPanel contact) {
	this.contact = contact;

	// Fixed preferred size, since the panel is still empty when first laid out and would otherwise
	// report almost no size.
	setPreferredSize(new Dimension(680, 240));

	// the components are built lazily when the panel is first shown
	addComponentListener(this);

    }

    boolean isReady() {
	if (!built) {
	    return true;
	}

	return true;
    }

    /**
     * The cached flag is always updated, so a later build still picks up the value.
     */
    void setMailingAddress(boolean mailingAddress) {
	this.mailingAddress = mailingAddress;

	if (built) {
	    addressEditor.setMailingAddress(mailingAddress);
	}
    }

    /**
     * Before the build the cached flag is the answer; afterwards addressEditor holds the live state.
     */
    boolean isMailingAddress() {
	if (!built) {
	    return mailingAddress;
	}

	return addressEditor.isMailingAddress();
    }

    /**
     * The record is updated first so the value survives even when no widget exists yet; codes
     * other than 41, 44 and 47 change nothing.
     */
    void setPhoneValue(int field, String value) {
	if (field == 41) {
	    contact.contactDetails.phone = value;
	} else if (field == 44) {
	    contact.contactDetails.fax = value;
	} else if (field == 47) {
	    contact.contactDetails.email = value;
	}

	if (!built) {
	    return;
	}

	// Only the 41 and 44 cases have a widget to mirror; the 47 case stays in the record alone.
	if (field == 41) {
	    phoneField.setValue(value);
	} else if (field == 44) {
	    faxField.setValue(value);
	}
    }

    /**
     * Needs the widgets and addressEditor to exist, so it may only run after initialize has built
     * them.
     */
    void loadValues() {
	addressEditor.loadAddress(contact.contactDetails);

	int phoneTemplate = contact.contactDetails.phoneTemplate;

	// The button decides from the stored template and phone whether a default template applies;
	// the substitute is only shown here and reaches the record when saveChanges runs.
	if (((PhoneTemplateButton) templateButton).needsDefaultTemplate(phoneTemplate, contact.contactDetails.phone)) {
	    phoneTemplate = PhoneTemplateButton.getDefaultTemplate();
	}

	((PhoneTemplateButton) templateButton).setTemplate(phoneTemplate);

	// Empty or null record values are skipped, so the field keeps its current text instead of
	// being cleared.
	if (contact.contactDetails.phoneCountryCode != null
		&& contact.contactDetails.phoneCountryCode.length() > 0) {
	    countryCodeField.setText(contact.contactDetails.phoneCountryCode);
	}

	if (contact.contactDetails.phone != null && contact.contactDetails.phone.length() > 0) {
	    phoneField.setValue(contact.contactDetails.phone);
	}

	if (contact.contactDetails.phone2 != null && contact.contactDetails.phone2.length() > 0) {
	    phone2Field.setValue(contact.contactDetails.phone2);
	}

	if (contact.contactDetails.fax != null && contact.contactDetails.fax.length() > 0) {
	    faxField.setValue(contact.contactDetails.fax);
	}

	// Gives the address editor the store's country and province to use as defaults.
	addressEditor.setDefaultCountryProvince(contact.storeContext.defaultCountry, contact.storeContext.defaultProvince);

	// When the record has no country code, the store's code is shown instead; saveChanges will
	// then write it into the record.
	if (countryCodeField.getText().length() == 0) {
	    String s = contact.storeContext.countryCode;

	    countryCodeField.setText(s);
	}
    }

    /**
     * Writes the edited values back to the contact record and returns the
     * number of counted changes.
     */
    int saveChanges() {
	if (!built) {
	    return 0;
	}

	int changeCount = 0;

	// The address editor contributes its own count of changes and dirties its own fields.
	changeCount += addressEditor.updateAddress(contact.contactDetails, contact.newContact);

	String newValue = countryCodeField.getText();

	// A record code of null never equals the field text, so a contact that had no code is always
	// written and marked dirty here.
	if (!newValue.equals(contact.contactDetails.phoneCountryCode)) {
	    contact.contactDetails.phoneCountryCode = newValue;
	    contact.contactDetails.setFieldDirty("PhoneCountryCode",
		    true);

	    // For an existing contact, a code equal to the store default is saved but not counted;
	    // with code "1" as store default and a null record code, the panel fills "1" on load and
	    // saving adds 0 to the count.
	    if (contact.newContact || !newValue.equals(contact.storeContext.countryCode)) {
		changeCount++;
	    }
	}

	newValue = phoneField.getValue(true);

	// Changed means either the field is now null while the record held a non-empty value, or the
	// field returned a value differing from the record; a null field over a null or empty record
	// is no change.
	if (newValue == null && contact.contactDetails.phone != null
		&& contact.contactDetails.phone.length() > 0
		|| newValue != null && !newValue.equals(contact.contactDetails.phone)) {
	    contact.contactDetails.phone = newValue;
	    contact.contactDetails.setFieldDirty("Phone", true);

	    // Existing contacts count every change; a new contact counts only a non-empty value, so an
	    // empty field replacing a null record is saved and dirtied but adds 0.
	    if (!contact.newContact || newValue != null && newValue.length() > 0) {
		changeCount++;
	    }
	}

	newValue = phone2Field.getValue(true);

	// Same change and counting rules as the phone field, applied to the second phone.
	if (newValue == null && contact.contactDetails.phone2 != null
		&& contact.contactDetails.phone2.length() > 0
		|| newValue != null && !newValue.equals(contact.contactDetails.phone2)) {
	    contact.contactDetails.phone2 = newValue;
	    contact.contactDetails.setFieldDirty("Phone2", true);

	    if (!contact.newContact || newValue != null && newValue.length() > 0) {
		changeCount++;
	    }
	}

	newValue = faxField.getValue(true);

	// Same change and counting rules again, applied to the fax value.
	if (newValue == null && contact.contactDetails.fax != null
		&& contact.contactDetails.fax.length() > 0
		|| newValue != null && !newValue.equals(contact.contactDetails.fax)) {
	    contact.contactDetails.fax = newValue;
	    contact.contactDetails.setFieldDirty("Fax", true);

	    if (!contact.newContact || newValue != null && newValue.length() > 0) {
		changeCount++;
	    }
	}

	int phoneTemplate = ((PhoneTemplateButton) templateButton).getTemplate();

	// A new contact always stores the template and marks it dirty, even when unchanged.
	if (contact.newContact || contact.contactDetails.phoneTemplate != phoneTemplate) {
	    contact.contactDetails.phoneTemplate = phoneTemplate;
	    contact.contactDetails.setFieldDirty("PhoneTemplate", true);

	    // Only existing contacts count a template change, so a new contact with nothing typed
	    // returns 0 from this step.
	    if (!contact.newContact) {
		changeCount++;
	    }
	}

	return changeCount;
    }

    /**
     * Creates the labels and containers and places them; the text fields are added later by
     * initialize into column 4 of phonePanel beside these labels.
     */
    private void buildLayout() {
	phoneListPanel = new ContainerPanel();
	phonePanel = new ContainerPanel();
	homePhoneLabel = new JLabel();
	faxLabel = new JLabel();
	templateButton = new PhoneTemplateButton();
	phoneIconLabel = new JLabel();
	phone2Label = new JLabel();
	countryCodeLabel = new JLabel();
	spacerPanel = new ContainerPanel();
	homeLabel = new FieldLabel(
		6);
	separator = new SeparatorLine(
		5);

	// Outer grid: home label in row 0, separator in row 1, address list and phone grid side by
	// side in row 2, spacer in row 5.
	setLayout(new java.awt.GridBagLayout());

	// Lays the address editor, added later, out left to right; weightx 1.0 lets this column take
	// the extra width.
	phoneListPanel.setLayout(new javax.swing.BoxLayout(
		phoneListPanel, javax.swing.BoxLayout.LINE_AXIS));
	java.awt.GridBagConstraints gridBagConstraints1;
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 0;
	gridBagConstraints1.gridy = 2;
	gridBagConstraints1.gridwidth = 2;
	gridBagConstraints1.gridheight = 2;
	gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gridBagConstraints1.weightx = 1.0;
	gridBagConstraints1.insets = new java.awt.Insets(15, 10, 0, 0);
	add(phoneListPanel, gridBagConstraints1);

	phonePanel.setLayout(new java.awt.GridBagLayout());

	homePhoneLabel.setText(labels.getString("Home_Phone:"));
	// Inside phonePanel, labels sit in column 1: country code in row 1, home phone 2, phone 2 row
	// 3, fax row 4.
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 1;
	gridBagConstraints1.gridy = 2;
	gridBagConstraints1.gridwidth = 3;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
	gridBagConstraints1.insets = new java.awt.Insets(5, 10, 0, 0);
	phonePanel.add(homePhoneLabel, gridBagConstraints1);

	faxLabel.setText(labels.getString("Fax:"));
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 1;
	gridBagConstraints1.gridy = 4;
	gridBagConstraints1.gridwidth = 3;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
	gridBagConstraints1.insets = new java.awt.Insets(5, 10, 0, 0);
	phonePanel.add(faxLabel, gridBagConstraints1);

	templateButton.setToolTipText(labels.getString("Phone_Template"));
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 4;
	gridBagConstraints1.gridy = 5;
	// Sits below the fax row, under the field column, and takes the rest of the row.
	gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
	gridBagConstraints1.insets = new java.awt.Insets(2, 10, 0, 0);
	phonePanel.add(templateButton, gridBagConstraints1);

	phoneIconLabel.setIcon(new javax.swing.ImageIcon(getClass()
		.getResource("/Icons/Phone.png"))); // NOI18N
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 0;
	gridBagConstraints1.gridy = 1;
	// The icon spans from row 1 to the last row in column 0, to the left of every label.
	gridBagConstraints1.gridheight = java.awt.GridBagConstraints.REMAINDER;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gridBagConstraints1.insets = new java.awt.Insets(2, 0, 0, 0);
	phonePanel.add(phoneIconLabel, gridBagConstraints1);

	phone2Label.setText(labels.getString("Phone_2:"));
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 1;
	gridBagConstraints1.gridy = 3;
	gridBagConstraints1.gridwidth = 3;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
	gridBagConstraints1.insets = new java.awt.Insets(5, 10, 0, 0);
	phonePanel.add(phone2Label, gridBagConstraints1);

	countryCodeLabel.setText(LocaleUtils.getString("Resources/LocaleInfo",
		"Country_Code:"));
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 1;
	gridBagConstraints1.gridy = 1;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
	gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 0);
	phonePanel.add(countryCodeLabel, gridBagConstraints1);

	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 2;
	gridBagConstraints1.gridy = 2;
	gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gridBagConstraints1.insets = new java.awt.Insets(15, 30, 0, 10);
	add(phonePanel, gridBagConstraints1);

	java.awt.GridBagConstraints gridBagConstraints;
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 5;
	gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.weighty = 1.0;
	// weighty 1.0 gives the spacer all extra height, keeping the content pinned to the top.
	add(spacerPanel, gridBagConstraints);

	homeLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(
		"/Icons/House.png"))); // NOI18N
	homeLabel.setText(labels.getString("Home"));
	homeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 0;
	gridBagConstraints1.gridy = 0;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
	gridBagConstraints1.insets = new java.awt.Insets(10, 10, 0, 0);
	add(homeLabel, gridBagConstraints1);

	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 0;
	gridBagConstraints1.gridy = 1;
	gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
	gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints1.insets = new java.awt.Insets(10, 10, 0, 10);
	// Spans the full width under the home label, dividing the header from the contents.
	add(separator, gridBagConstraints1);
    }

    private void initialize() {
	// Stops a second build and defers the first until the panel is actually on screen.
	if (built || !isShowing()) {
	    return;
	}

	// Set before any widget is made, so a componentShown arriving while building returns at the
	// guard above.
	built = true;

	buildLayout();

	// Each field goes into column 4 of phonePanel on the same row as its label.
	countryCodeField = new TextField();
	java.awt.GridBagConstraints gridBagConstraints1;
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 4;
	gridBagConstraints1.gridy = 1;
	gridBagConstraints1.fill = java.awt.GridBagConstraints.NONE;
	gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
	gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 0);
	phonePanel.add(countryCodeField, gridBagConstraints1);

	phoneField = new com.uvc.h.PhoneNumberField();
	java.awt.GridBagConstraints gridBagConstraints11;
	gridBagConstraints11 = new java.awt.GridBagConstraints();
	gridBagConstraints11.gridx = 4;
	gridBagConstraints11.gridy = 2;
	gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints11.anchor = java.awt.GridBagConstraints.CENTER;
	gridBagConstraints11.insets = new java.awt.Insets(5, 10, 0, 0);
	phonePanel.add(phoneField, gridBagConstraints11);

	phone2Field = new com.uvc.h.PhoneNumberField();
	java.awt.GridBagConstraints gridBagConstraints12;
	gridBagConstraints12 = new java.awt.GridBagConstraints();
	gridBagConstraints12.gridx = 4;
	gridBagConstraints12.gridy = 3;
	gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints12.anchor = java.awt.GridBagConstraints.CENTER;
	gridBagConstraints12.insets = new java.awt.Insets(5, 10, 0, 0);
	phonePanel.add(phone2Field, gridBagConstraints12);

	faxField = new com.uvc.h.PhoneNumberField();
	java.awt.GridBagConstraints gridBagConstraints13;
	gridBagConstraints13 = new java.awt.GridBagConstraints();
	gridBagConstraints13.gridx = 4;
	gridBagConstraints13.gridy = 4;
	gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints13.anchor = java.awt.GridBagConstraints.CENTER;
	gridBagConstraints13.insets = new java.awt.Insets(5, 10, 0, 0);
	phonePanel.add(faxField, gridBagConstraints13);

	countryCodeField.setColumns(4);
	phoneField.setColumns(10);
	phone2Field.setColumns(10);
	faxField.setColumns(10);

	countryCodeLabel.setLabelFor(countryCodeField);
	homePhoneLabel.setLabelFor(phoneField);
	phone2Label.setLabelFor(phone2Field);
	faxLabel.setLabelFor(faxField);

	// Replaces the field's document with one limited to 5 characters; this must come before
	// loadValues, which sets the text.
	countryCodeField.setDocument(new com.uvc.ui.LengthLimitedDocument(5, true));

	((PhoneTemplateButton) templateButton).attachFields(phoneField, phone2Field, faxField,
		contact.storeContext.phoneFormat);

	addressEditor = new AddressPanel(this);

	// Carries over a setMailingAddress call made before the panel was built.
	addressEditor.setMailingAddress(mailingAddress);

	phoneListPanel.add(addressEditor);

	// Runs after all children are added so every one of them takes the contact's orientation.
	applyComponentOrientation(contact.getComponentOrientation());

	// The panel is already showing, so the new children need an explicit layout pass to appear.
	validate();

	// Runs last because it reads addressEditor and the template button, which are created above.
	loadValues();

	addressEditor.requestFocusInWindow();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
	// The only trigger for the build; initialize itself ignores calls after the first or while the
	// panel is not showing.
	initialize();
    }
}
