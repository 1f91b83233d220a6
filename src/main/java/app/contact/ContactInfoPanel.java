package app.contact;

import com.uvc.h.PhoneNumberField;
import com.uvc.style.Borders;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.FieldLabel;
import com.uvc.ui.LengthLimitedDocument;
import com.uvc.ui.SeparatorLine;
import com.uvc.ui.TextField;
import com.uvc.ui.icon.IconLoader;
import com.uvc.utils.LocaleUtils;
import resources.ResourceLoader;
import ui.phone.PhoneTemplateButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The Business tab of the contact window: company and occupation (kept on the contact record), and
 * the business section (contactMeta): phones with extensions, fax, web page, phone template and the
 * business address with its mailing flag. The business e-mail of the section is edited on the
 * General tab. Like the other tabs, the widgets are built on first showing; until then values go
 * to the records only and every widget field is null.
 */
class ContactInfoPanel extends ContainerPanel implements ComponentListener {
    private ContactDetailPanel contact;
    private boolean built = false;
    private boolean mailing = false;

    private ResourceBundle labels = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
    private AddressPanel addressEditor;
    private JPanel addressHolder;
    private JPanel phonePanel;
    private PhoneTemplateButton templateButton;
    private JTextField companyField;
    private JTextField occupationField;
    private JTextField countryCodeField;
    private PhoneNumberField phoneField;
    private JTextField phoneExtField;
    private PhoneNumberField phone2Field;
    private JTextField phoneExt2Field;
    private PhoneNumberField faxField;
    private JTextField urlField;

    ContactInfoPanel(ContactDetailPanel contact) {
        this.contact = contact;
        setPreferredSize(new Dimension(680, 280));
        // the components are built lazily when the panel is first shown
        addComponentListener(this);
    }

    /**
     * Nothing on this tab can be invalid: numbers, extensions and the web page are free text.
     */
    boolean validateFields() {
        return true;
    }

    /**
     * Sets the mailing flag of the business address. A call before the build is kept and applied
     * when the address editor is made.
     */
    void setMailingAddress(boolean mailing) {
        this.mailing = mailing;
        if (built) {
            addressEditor.setMailingAddress(mailing);
        }
    }

    boolean isMailingAddress() {
        if (!built) {
            return mailing;
        }
        return addressEditor.isMailingAddress();
    }

    /**
     * 42 business phone, 45 business fax, 48 business e-mail, 51 business web page; other codes
     * change nothing. The record is written first, so a value set before the build is loaded
     * later. The e-mail has no widget here (the General tab shows it).
     */
    void setFieldValue(int field, String value) {
        if (field == 42) {
            contact.contactMeta.phone = value;
        } else if (field == 45) {
            contact.contactMeta.fax = value;
        } else if (field == 48) {
            contact.contactMeta.email = value;
        } else if (field == 51) {
            contact.contactMeta.web = value;
        }

        if (!built) {
            return;
        }

        if (field == 42) {
            phoneField.setValue(value);
        } else if (field == 45) {
            faxField.setValue(value);
        } else if (field == 51) {
            urlField.setText(value);
        }
    }

    /**
     * Writes the edited values back to the contact record and the business section, marks each
     * changed column dirty and returns how many changes count. As on the other tabs, a new contact
     * writes a value left empty but does not count it, and never counts its phone template.
     */
    int getChangeCount() {
        if (!built) {
            return 0;
        }

        int changeCount = 0;
        Address section = contact.contactMeta;
        boolean isNew = contact.newContact;

        String value = companyField.getText();
        if (!value.equals(contact.contactInfo.company)) {
            contact.contactInfo.company = value;
            contact.contactInfo.setFieldDirty("Company", true);
            if (!isNew || value.length() > 0) {
                changeCount++;
            }
        }

        value = occupationField.getText();
        if (!value.equals(contact.contactInfo.occupation)) {
            contact.contactInfo.occupation = value;
            contact.contactInfo.setFieldDirty("Occupation", true);
            if (!isNew || value.length() > 0) {
                changeCount++;
            }
        }

        changeCount += addressEditor.updateAddress(section, isNew);

        value = countryCodeField.getText();
        if (!value.equals(section.phoneCountryCode)) {
            section.phoneCountryCode = value;
            section.setFieldDirty("PhoneCountryCode", true);
            // Filling an empty code with the default is written but not counted.
            if (isNew || !value.equals(contact.storeContext.countryCode)) {
                changeCount++;
            }
        }

        value = phoneField.getValue(true);
        if (!value.equals(section.phone)) {
            section.phone = value;
            section.setFieldDirty("Phone", true);
            if (!isNew || value.length() > 0) {
                changeCount++;
            }
        }

        value = phoneExtField.getText().trim();
        if (!value.equals(section.phoneExt)) {
            section.phoneExt = value;
            section.setFieldDirty("PhoneExt", true);
            if (!isNew || value.length() > 0) {
                changeCount++;
            }
        }

        value = phone2Field.getValue(true);
        if (!value.equals(section.phone2)) {
            section.phone2 = value;
            section.setFieldDirty("Phone2", true);
            if (!isNew || value.length() > 0) {
                changeCount++;
            }
        }

        value = phoneExt2Field.getText().trim();
        if (!value.equals(section.phoneExt2)) {
            section.phoneExt2 = value;
            section.setFieldDirty("PhoneExt2", true);
            if (!isNew || value.length() > 0) {
                changeCount++;
            }
        }

        value = faxField.getValue(true);
        if (!value.equals(section.fax)) {
            section.fax = value;
            section.setFieldDirty("Fax", true);
            if (!isNew || value.length() > 0) {
                changeCount++;
            }
        }

        value = urlField.getText();
        // The field shows a null web page as empty text, so empty against null is no change.
        if (!value.equals(section.web == null ? "" : section.web)) {
            section.web = value;
            section.setFieldDirty("Url", true);
            if (!isNew || value.length() > 0) {
                changeCount++;
            }
        }

        int phoneTemplate = templateButton.getTemplate();
        if (isNew || section.phoneTemplate != phoneTemplate) {
            section.phoneTemplate = phoneTemplate;
            section.setFieldDirty("PhoneTemplate", true);
            if (!isNew) {
                changeCount++;
            }
        }

        return changeCount;
    }

    /**
     * Fills the widgets from the records; needs the widgets and the address editor.
     */
    private void loadValues() {
        Address section = contact.contactMeta;

        companyField.setText(contact.contactInfo.company);
        occupationField.setText(contact.contactInfo.occupation);
        addressEditor.loadAddress(section);
        addressEditor.setDefaultCountryProvince(contact.storeContext.defaultCountry, contact.storeContext.defaultProvince);

        int phoneTemplate = section.phoneTemplate;
        if (templateButton.needsDefaultTemplate(phoneTemplate, section.phone)) {
            phoneTemplate = PhoneTemplateButton.getDefaultTemplate();
        }
        templateButton.setTemplate(phoneTemplate);

        if (section.phoneCountryCode != null && section.phoneCountryCode.length() > 0) {
            countryCodeField.setText(section.phoneCountryCode);
        } else {
            countryCodeField.setText(contact.storeContext.countryCode);
        }
        phoneField.setValue(section.phone);
        phoneExtField.setText(section.phoneExt);
        phone2Field.setValue(section.phone2);
        phoneExt2Field.setText(section.phoneExt2);
        faxField.setValue(section.fax);
        urlField.setText(section.web);
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints c;

        FieldLabel businessLabel = new FieldLabel(6);
        businessLabel.setIcon(IconLoader.getIcon("Business"));
        businessLabel.setText(labels.getString("Business"));
        businessLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(10, 10, 0, 0);
        add(businessLabel, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        add(new SeparatorLine(5), c);

        // Company and occupation, side by side.
        JPanel companyPanel = new ContainerPanel();
        companyPanel.setLayout(new GridBagLayout());
        companyField = new TextField();
        companyField.setDocument(new LengthLimitedDocument(100, false));
        occupationField = new TextField();
        occupationField.setDocument(new LengthLimitedDocument(100, false));
        addRow(companyPanel, 0, 0, labels.getString("Company:"), companyField, 0);
        addRow(companyPanel, 2, 0, labels.getString("Occupation:"), occupationField, 20);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(10, 10, 0, 10);
        add(companyPanel, c);

        // The business address on the leading side, the numbers beside it.
        addressHolder = new ContainerPanel();
        addressHolder.setLayout(new BoxLayout(addressHolder, BoxLayout.LINE_AXIS));
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.insets = new Insets(15, 10, 0, 0);
        add(addressHolder, c);

        phonePanel = new ContainerPanel();
        phonePanel.setLayout(new GridBagLayout());
        countryCodeField = new TextField();
        countryCodeField.setColumns(4);
        // Set before the values are loaded, since a new document drops the text.
        countryCodeField.setDocument(new LengthLimitedDocument(5, true));
        phoneField = new PhoneNumberField();
        phoneField.setColumns(10);
        phoneExtField = new TextField();
        phoneExtField.setColumns(4);
        phoneExtField.setDocument(new LengthLimitedDocument(20, false));
        phone2Field = new PhoneNumberField();
        phone2Field.setColumns(10);
        phoneExt2Field = new TextField();
        phoneExt2Field.setColumns(4);
        phoneExt2Field.setDocument(new LengthLimitedDocument(20, false));
        faxField = new PhoneNumberField();
        faxField.setColumns(10);
        addRow(phonePanel, 0, 0, LocaleUtils.getString("Resources/LocaleInfo", "Country_Code:"), countryCodeField, 0);
        addRow(phonePanel, 0, 1, labels.getString("Business_Phone:"), phoneField, 0);
        addRow(phonePanel, 2, 1, labels.getString("Ext"), phoneExtField, 10);
        addRow(phonePanel, 0, 2, labels.getString("Business_Phone_2:"), phone2Field, 0);
        addRow(phonePanel, 2, 2, labels.getString("Ext"), phoneExt2Field, 10);
        addRow(phonePanel, 0, 3, labels.getString("Business_Fax:"), faxField, 0);
        templateButton = new PhoneTemplateButton();
        templateButton.setToolTipText(labels.getString("Phone_Template"));
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 4;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(2, 10, 0, 0);
        phonePanel.add(templateButton, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 3;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(15, 30, 0, 10);
        add(phonePanel, c);

        JPanel urlPanel = new ContainerPanel();
        urlPanel.setBorder(Borders.panelBorder());
        urlPanel.setLayout(new GridBagLayout());
        urlField = new TextField();
        urlField.setColumns(1);
        urlField.setDocument(new LengthLimitedDocument(255, false));
        addRow(urlPanel, 0, 0, labels.getString("Business_Web-page:"), urlField, 0);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(20, 10, 0, 10);
        add(urlPanel, c);

        // A spacer with weighty 1.0 takes all extra height, keeping the rows pinned to the top.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0;
        add(new ContainerPanel(), c);
    }

    /**
     * A label in column x and its field in column x + 1 of row y; the field takes the width.
     */
    private static void addRow(JPanel panel, int x, int y, String text, JTextField field, int gap) {
        JLabel label = new JLabel(text);
        label.setLabelFor(field);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(5, gap, 0, 0);
        panel.add(label, c);
        c = new GridBagConstraints();
        c.gridx = x + 1;
        c.gridy = y;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(5, 10, 0, 0);
        panel.add(field, c);
    }

    private void initialize() {
        // Builds once, and only while the panel is really on screen.
        if (built || !isShowing()) {
            return;
        }
        built = true;

        buildLayout();
        templateButton.attachFields(phoneField, phone2Field, faxField, contact.storeContext.phoneFormat);

        addressEditor = new AddressPanel(this);
        // Carries over a setMailingAddress call made before the panel was built.
        addressEditor.setMailingAddress(mailing);
        addressHolder.add(addressEditor);

        applyComponentOrientation(contact.getComponentOrientation());
        validate();

        loadValues();
        companyField.requestFocusInWindow();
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
        initialize();
    }
}
