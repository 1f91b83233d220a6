/*
 * Shows and edits a contact's address, nickname, birthday and notes, plus read-only creator and
 * date stamps, building its Swing widgets only the first time the panel is actually showing. Until
 * then applyBirthday and setMailingAddress record values in the contact model or a cached flag,
 * and the getters, saveChanges and validateBirthday return defaults. On first show componentShown
 * runs initializeIfShowing, which builds the layout, attaches an AddressPanel and fills the fields
 * from the ContactDetailPanel's data. saveChanges later copies edits back into that data, marks
 * changed fields dirty and returns a change count.
 */
package app.contact;

import com.uvc.ui.CheckBoxField;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.DateChooser;
import com.uvc.ui.FieldLabel;
import com.uvc.ui.LengthLimitedDocument;
import com.uvc.ui.SeparatorLine;
import com.uvc.ui.TextArea;
import com.uvc.ui.TextField;
import com.uvc.ui.button.Icon2;
import com.uvc.ui.button.IconButton;
import com.uvc.utils.LocaleUtils;
import resources.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class OtherDetailsPanel extends ContainerPanel implements ComponentListener {

    /**
     * Registers itself as its own ComponentListener so that being shown triggers the lazy build;
     * the preferred size is fixed at 600 by 200 pixels.
     */
    OtherDetailsPanel(ContactDetailPanel contact) {
        this.contact = contact;
        setPreferredSize(new Dimension(600, 200));
        addComponentListener(this);
    }

    /**
     * With reset true, clears bit 0x10 of the contact's flags (the mask 0xffffffef keeps every
     * other bit) and ignores date; otherwise stores date only if non-null. The model changes even
     * before the build, and loadFromContact shows the stored values later. After the build a reset
     * re-enables the checkbox and chooser and hides the reset panel, the same look loadFromContact
     * gives a contact whose bit is clear.
     */
    void applyBirthday(boolean reset, Date date) {
        if (reset) {
            contact.contactInfo.bitFlags &= 0xffffffef;
        } else {
            if (date != null)
                contact.contactInfo.birthday = date;
        }
        if (!built)
            return;
        if (reset) {
            autoCreateCheck.setEnabled(true);
            birthdayField.setEnabled(true);
            resetPanel.setVisible(false);
        } else {
            if (date != null)
                birthdayField.setDate(date);
        }
    }

    /**
     * The cached flag is handed to the AddressPanel that initializeIfShowing creates; once built,
     * it is also forwarded at once.
     */
    void setMailingAddress(boolean mailingAddress) {

        this.mailingAddress = mailingAddress;
        if (built)
            addressPanel.setMailingAddress(mailingAddress);
    }

    /**
     * Returns the chooser's date only when built and the auto-create checkbox is ticked; otherwise
     * null, even when a date is entered. saveChanges adds one to its count for a non-null result.
     */
    Calendar getBirthday() {
        if (!built)
            return null;
        if (!autoCreateCheck.isSelected())
            return null;
        Calendar date = birthdayField.getDate();
        if (date == null)
            return null;
        return date;
    }

    /**
     * Before the build there is no address panel, so the flag last set is reported instead.
     */
    boolean isMailingAddress() {
        if (!built)
            return mailingAddress;
        else
            return addressPanel.isMailingAddress();
    }

    /**
     * Assumes buildUi has run and addressPanel exists; it is called only from initializeIfShowing.
     */
    void loadFromContact() {
        addressPanel.loadAddress(contact.contactNotes);
        nicknameField.setText(contact.contactInfo.nickName);
        createdByField.setText(contact.contactHolder.serverStamp);
        DateFormat format = LocaleUtils.getDateFormat();
        // A missing stamp shows as empty text instead of being passed to the formatter.
        createdDateField.setText(contact.contactHolder.createdDate == null ? "" : format.format(contact.contactHolder.createdDate));
        modifiedDateField.setText(contact.contactHolder.modifiedDate == null ? "" : format.format(contact.contactHolder.modifiedDate));
        // initializeIfShowing calls setAllowNull(true) before this runs, and the stored birthday
        // may be null here.
        birthdayField.setDate(contact.contactInfo.birthday);
        notesArea.setText(contact.contactNotes.notes);
        // Bit set, e.g. flags 0x13 & 0x10 = 0x10: checkbox and chooser are disabled and the reset
        // panel stays visible so its button can clear the bit. Bit clear: the reset panel is
        // hidden, and a contact with no birthday gets the checkbox ticked.
        if ((contact.contactInfo.bitFlags & 0x10) > 0) {
            autoCreateCheck.setEnabled(false);
            birthdayField.setEnabled(false);
        } else {
            if (contact.contactInfo.birthday == null)
                autoCreateCheck.setSelected(true);
            resetPanel.setVisible(false);
        }
        addressPanel.setDefaultCountryProvince(contact.storeContext.defaultCountry, contact.storeContext.defaultProvince);
    }

    int saveChanges() {
        // Never built means nothing could have been edited, so the contact is left untouched and 0
        // is returned.
        if (!built)
            return 0;
        int changeCount = 0;
        // The address panel compares and writes its own fields and returns its own count, added
        // first.
        changeCount = changeCount + addressPanel.updateAddress(contact.contactNotes, contact.newContact);
        String notes = notesArea.getText();
        // A stored null never equals the text, so even empty text replaces it and is marked dirty;
        // for a new contact such an empty value is written but not counted.
        if (!notes.equals(contact.contactNotes.notes)) {
            contact.contactNotes.notes = notes;
            contact.contactNotes.setFieldDirty("Notes", true);
            if (!contact.newContact || notes.length() > 0)
                changeCount++;
        }
        String nickname = nicknameField.getText();
        if (!nickname.equals(contact.contactInfo.nickName)) {
            contact.contactInfo.nickName = nickname;
            contact.contactInfo.setFieldDirty("NickName", true);
            if (!contact.newContact || nickname.length() > 0)
                changeCount++;
        }
        Date date = null;
        Calendar cal = birthdayField.getDate();
        if (cal != null)
            date = cal.getTime();
        // Rewritten for every new contact, when the stored date was cleared, or when the chosen
        // date differs; stored null with no date chosen is left alone. Example: existing contact,
        // stored null, date chosen, so it is written, marked dirty and counted once.
        if (contact.newContact || date == null && contact.contactInfo.birthday != null || date != null && !date.equals(contact.contactInfo.birthday)) {
            contact.contactInfo.birthday = date;
            contact.contactInfo.setFieldDirty("DateOfBirth", true);
            if (!contact.newContact || date != null)
                changeCount++;
        }
        // Counted apart from the change above: an existing contact whose birthday changed with the
        // checkbox ticked yields 2 from the birthday alone.
        if (getBirthday() != null)
            changeCount++;
        return changeCount;
    }

    boolean validateBirthday() {
        // Valid before the build since no chooser exists; afterwards the chooser's validate
        // decides, given the localized field name, the contact's tabbed pane and this panel.
        if (!built)
            return true;
        if (birthdayField.validate(true, true, true, labels.getString("Birthday_Date"), contact.tabbedPane, this))
            return true;
        else
            return false;
    }

    /**
     * Creates the widgets and places them with GridBagLayout: title in row 0, separator in row 1,
     * address holder in column 0 over rows 2 and 3, details panel at column 5 row 2 with the reset
     * panel under it in row 3, notes label in row 4 and the notes area over rows 5 and 6. Data is
     * filled later by loadFromContact.
     */
    private void buildUi() {
        otherDetailLabel = new FieldLabel(6);
        separator = new SeparatorLine(5);
        addressHolder = new ContainerPanel();
        detailsPanel = new ContainerPanel();
        nicknameField = new TextField();
        nicknameLabel = new JLabel();
        createdByLabel = new JLabel();
        createdByField = new TextField();
        birthdayLabel = new JLabel();
        birthdayField = new DateChooser();
        autoCreateCheck = new CheckBoxField();
        createdDateLabel = new JLabel();
        createdDateField = new TextField();
        modifiedDateLabel = new JLabel();
        modifiedDateField = new TextField();
        resetPanel = new ContainerPanel();
        infoLabel = new FieldLabel(2);
        resetButton = new IconButton(Icon2.RESET, 16);
        notesScroll = new JScrollPane();
        notesArea = new TextArea();
        notesLabel = new JLabel();
        setLayout(new GridBagLayout());
        otherDetailLabel.setText(labels.getString("Other_Detail"));
        otherDetailLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 3;
        gridbagconstraints.anchor = GridBagConstraints.WEST;
        gridbagconstraints.insets = new Insets(10, 10, 0, 0);
        add(otherDetailLabel, gridbagconstraints);
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the separator spans the rest of its
        // row; the checkbox, notes label and notes scroll use the same value.
        gridbagconstraints.gridwidth = 0;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.insets = new Insets(10, 10, 0, 10);
        add(separator, gridbagconstraints);
        // The address panel follows the orientation applied after the build.
        addressHolder.setLayout(new BoxLayout(addressHolder, BoxLayout.LINE_AXIS));
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.gridwidth = 4;
        gridbagconstraints.gridheight = 2;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.insets = new Insets(15, 10, 0, 0);
        add(addressHolder, gridbagconstraints);
        // Inside the details panel labels sit in column 0 and fields in column 2, rows 1 to 6:
        // nickname, birthday, checkbox spanning the row, created by, created date, modified date.
        detailsPanel.setLayout(new GridBagLayout());
        nicknameField.setColumns(18);
        nicknameField.setDocument(new LengthLimitedDocument(100, false));
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.insets = new Insets(0, 20, 0, 0);
        detailsPanel.add(nicknameField, gridbagconstraints);
        nicknameLabel.setLabelFor(nicknameField);
        nicknameLabel.setText(labels.getString("Nickname:"));
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.anchor = GridBagConstraints.LINE_START;
        detailsPanel.add(nicknameLabel, gridbagconstraints);
        createdByLabel.setLabelFor(createdByField);
        createdByLabel.setText(labels.getString("Created_By:"));
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 4;
        gridbagconstraints.anchor = GridBagConstraints.LINE_START;
        gridbagconstraints.insets = new Insets(5, 0, 0, 0);
        detailsPanel.add(createdByLabel, gridbagconstraints);
        createdByField.setColumns(18);
        createdByField.setDocument(new LengthLimitedDocument(60, false));
        // The three stamp fields are read-only; loadFromContact fills them from contactHolder and
        // saveChanges never reads them back.
        createdByField.setEditable(false);
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridy = 4;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.insets = new Insets(5, 20, 0, 0);
        detailsPanel.add(createdByField, gridbagconstraints);
        birthdayLabel.setLabelFor(birthdayField);
        birthdayLabel.setText(labels.getString("Birthday:"));
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.anchor = GridBagConstraints.LINE_START;
        gridbagconstraints.insets = new Insets(5, 0, 0, 0);
        detailsPanel.add(birthdayLabel, gridbagconstraints);
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weightx = 0.6D;
        gridbagconstraints.insets = new Insets(5, 20, 0, 0);
        detailsPanel.add(birthdayField, gridbagconstraints);
        autoCreateCheck.setText(labels.getString("Auto_create_birthday_event_in_calendar"));
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 3;
        gridbagconstraints.gridwidth = 0;
        gridbagconstraints.anchor = GridBagConstraints.LINE_START;
        gridbagconstraints.insets = new Insets(5, 0, 0, 0);
        detailsPanel.add(autoCreateCheck, gridbagconstraints);
        createdDateLabel.setLabelFor(createdDateField);
        createdDateLabel.setText(labels.getString("Created_Date:"));
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 5;
        gridbagconstraints.anchor = GridBagConstraints.LINE_START;
        gridbagconstraints.insets = new Insets(5, 0, 0, 0);
        detailsPanel.add(createdDateLabel, gridbagconstraints);
        createdDateField.setColumns(18);
        createdDateField.setDocument(new LengthLimitedDocument(60, false));
        createdDateField.setEditable(false);
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridy = 5;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.insets = new Insets(5, 20, 0, 0);
        detailsPanel.add(createdDateField, gridbagconstraints);
        modifiedDateLabel.setLabelFor(modifiedDateField);
        modifiedDateLabel.setText(labels.getString("Modified_Date:"));
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 6;
        gridbagconstraints.anchor = GridBagConstraints.LINE_START;
        gridbagconstraints.insets = new Insets(5, 0, 0, 0);
        detailsPanel.add(modifiedDateLabel, gridbagconstraints);
        modifiedDateField.setColumns(18);
        modifiedDateField.setDocument(new LengthLimitedDocument(60, false));
        modifiedDateField.setEditable(false);
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 2;
        gridbagconstraints.gridy = 6;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.insets = new Insets(5, 20, 0, 0);
        detailsPanel.add(modifiedDateField, gridbagconstraints);
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 5;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.insets = new Insets(15, 30, 0, 10);
        add(detailsPanel, gridbagconstraints);
        resetPanel.setLayout(new BorderLayout());
        infoLabel.setText(labels.getString("ContactLinkedBirthdayFieldInfo"));
        resetPanel.add(infoLabel, "Center");
        resetButton.setForeground(Color.blue);
        resetButton.setText(labels.getString("Reset_Birthday_Flag"));
        resetButton.setHorizontalAlignment(SwingConstants.LEADING);
        // The listener calls onResetClicked, which clears the flag and hides this whole reset
        // panel.
        resetButton.addActionListener(new ResetButtonListener(this));
        resetPanel.add(resetButton, "South");
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 5;
        gridbagconstraints.gridy = 3;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.insets = new Insets(15, 30, 0, 10);
        add(resetPanel, gridbagconstraints);
        notesScroll.setPreferredSize(new Dimension(50, 36));
        notesArea.setColumns(1);
        notesArea.setDocument(new LengthLimitedDocument(255, false));
        notesScroll.setViewportView(notesArea);
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 5;
        gridbagconstraints.gridwidth = 0;
        gridbagconstraints.gridheight = 2;
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        // The requested height is the preferred 36 plus ipady 40, so 76 pixels, and weighty 1.0
        // gives the notes area any extra vertical space.
        gridbagconstraints.ipady = 40;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.insets = new Insets(0, 5, 5, 5);
        add(notesScroll, gridbagconstraints);
        notesLabel.setLabelFor(notesArea);
        notesLabel.setText(labels.getString("Other_Address_Notes:"));
        gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 4;
        gridbagconstraints.gridwidth = 0;
        gridbagconstraints.anchor = GridBagConstraints.LINE_START;
        gridbagconstraints.insets = new Insets(10, 6, 0, 0);
        add(notesLabel, gridbagconstraints);
    }

    void onResetClicked(ActionEvent actionevent) {
        // null is enough because a reset ignores the date.
        applyBirthday(true, null);
    }

    // The UI is built lazily, the first time the panel is actually shown.
    private void initializeIfShowing() {
        // isShowing is false while any ancestor is hidden; returning leaves built false so a later
        // componentShown can retry, while a repeat after a build returns here at once.
        if (built || !isShowing())
            return;
        built = true;
        buildUi();
        birthdayField.setAllowNull(true);
        // Needs addressHolder from buildUi, and must exist before loadFromContact, which loads it.
        addressPanel = new AddressPanel(this);
        // Carries over any value given to setMailingAddress before the build.
        addressPanel.setMailingAddress(mailingAddress);
        addressHolder.add(addressPanel);
        // applyComponentOrientation recurses into children, so it runs after the address panel has
        // been added.
        applyComponentOrientation(contact.getComponentOrientation());
        // Lays out the new children before data is loaded and focus is requested.
        validate();
        loadFromContact();
        addressPanel.requestFocusInWindow();
    }

    /**
     * Only componentShown does work; hidden, moved and resized events are ignored.
     */
    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        initializeIfShowing();
    }

    private ContactDetailPanel contact;
    private AddressPanel addressPanel;
    /**
     * False until the first build; the methods that touch widgets check it, except
     * loadFromContact.
     */
    private boolean built;
    /**
     * Holds the value before the build; afterwards isMailingAddress reads the address panel
     * instead.
     */
    private boolean mailingAddress;
    /**
     * Loaded at construction, so buildUi can read every label text from it.
     */
    private ResourceBundle labels = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
    private JPanel addressHolder;
    private JCheckBox autoCreateCheck;
    private JPanel resetPanel;
    private JButton resetButton;
    private DateChooser birthdayField;
    private JTextField createdByField;
    private JTextField createdDateField;
    private JLabel infoLabel;
    private JLabel nicknameLabel;
    private JLabel createdByLabel;
    private JLabel createdDateLabel;
    private JLabel modifiedDateLabel;
    private JLabel otherDetailLabel;
    private JLabel birthdayLabel;
    private JLabel notesLabel;
    private JTextField modifiedDateField;
    private JTextField nicknameField;
    private JTextArea notesArea;
    private JPanel detailsPanel;
    private JScrollPane notesScroll;
    private JSeparator separator;
}
