/*
 * Provides a contact editing form and moves values between its Swing controls and the host panel's
 * contact records. loadFromContact copies the host's fields into the controls with the name
 * listeners detached. saveToContact writes the controls back, marking each changed field dirty and
 * returning how many changed. validateEmails is meant to run before saving, and savePhoto encodes
 * a modified photo separately. Typing in the first or last name refreshes the host's title and
 * rebuilds the display-name choices, while the title combo and group checkbox show or hide the
 * middle and last name fields.
 */
package app.contact;

import com.uvc.ui.DialogUtils;
import com.uvc.ui.EditActions;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.SeparatorLine;
import com.uvc.ui.StyledSlider;
import com.uvc.ui.RadioButtonField;
import com.uvc.ui.NoteEditorPane;
import com.uvc.ui.TextField;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.UVCLogger;
import com.uvc.ui.CheckBoxField;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.ListComboModel;
import com.uvc.ui.SectionHeader;
import com.uvc.ui.editor.NoteEditorKit;
import com.uvc.ui.image.PhotoPanel;
import com.uvc.ui.layout.AlignedFlowLayout;
import com.uvc.mail.EmailValidator;
import model.ContactPhoto;
import app.contacts.AttachmentSplitPane;
import resources.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * Contact Information Panel
 */
class ContactEditPanel extends ContainerPanel implements ActionListener, DocumentListener {
   
    private Color shadowColor = new Color(0,0,0,96);
    private Color  transparentColor = new Color(255,255,255,0);
  
    /**
     * Created in the constructor after initComponents. It only reaches the attachment split pane
     * through applyAttachmentsState, and getEditActions wraps this same instance.
     */
    private NoteEditorPane noteEditor;  
    /**
     * Configured once in the constructor; loadFromContact sets its attachmentHandler before each
     * notes load.
     */
    private NoteEditorKit editorKit = new NoteEditorKit();
    private EditActions editActions;
    private PhotoPanel photoPanel;
    // Localization
    private ResourceBundle contactLocale = ResourceLoader.getBundle("Resources/Contact/LocaleInfo"); 
    private ResourceBundle mainLocale = ResourceLoader.getBundle("Resources/MainPackage/LocaleInfo"); 
    /**
     * Owning panel whose contactInfo, contactNotes, contactDetails, contactMeta and contactStore
     * records are read by loadFromContact and written by saveToContact.
     */
    private ContactDetailPanel host;

    /**
     * Remembers the last applyAttachmentsState call, so saveAttachmentsLayout only saves the
     * divider when the pane was installed with the attachments component.
     */
    private boolean attachmentsVisible = false;
    /**
     * True until the first refreshDisplayNames run, which then keeps the editor text instead of
     * selecting the first generated name; cleared at the end of that run.
     */
    private boolean initialFill = true;
    private ButtonGroup buttonGroup;
    private JCheckBox businessCheckBox;
    private JRadioButton businessRadio;
    private JPanel fileUnderPanel;
    private JCheckBox createLinkCheckBox;
    private JComboBox displayNameCombo;
    private JPanel detailsPanel;
    private JTextField emailField;
    private JTextField homeEmailField;
    private JTextField workEmailField;
    private JCheckBox homeInfoCheckBox;
    private JLabel recipientIcon;
    private JLabel titleLabel;
    private JLabel emailLabel;
    private JLabel nameLabel;
    private JLabel emailIcon;
    private JLabel fileUnderLabel;
    private JLabel displayAsLabel;
    private JLabel homeEmailLabel;
    private JLabel workEmailLabel;
    private JLabel lastNameLabel;
    private JTextField surnameField;
    private JCheckBox groupCheckBox;
    private JLabel middleNameLabel;
    private JTextField middleNameField;
    private JCheckBox mobileInfoCheckBox;
    public JTextField nameField;
    private JPanel attachmentsPanel;
    private JPanel privateRowPanel;
    private JCheckBox otherInfoCheckBox;
    private JPanel checkBoxPanel;
    private JPanel nameFormPanel;
    private JPanel emailPanel;
    private JPanel fileUnderRowPanel;
    private JRadioButton personalRadio;
    private JPanel photoHolderPanel;
    private JCheckBox primaryHomeCheckBox;
    private JCheckBox primaryBusinessCheckBox;
    private JCheckBox primaryOtherCheckBox;
    private JCheckBox privateCheckBox;
    private JRadioButton prospectRadio;
    private JSeparator divider;
    /**
     * Range 10..110, turned into a photo zoom of value/10 by onPhotoSizeChanged.
     */
    private JSlider photoSizeSlider;
    private JComboBox titleCombo;
    private SectionHeader headerLabel;

    /**
     * Every control field is null until initComponents runs, so it must come before any listener
     * wiring or property setting below.
     */
    ContactEditPanel(ContactDetailPanel contactPanel, Frame parent) {
    	host = contactPanel;
        
   	initComponents();
        noteEditor = new NoteEditorPane();   
        // The editor kit is configured before it is installed on the pane, with this panel, the
        // host application's thread pool and its sandbox setting.
        editorKit.configure(null, this, host.application.getThreadPool(), false, host.application.isSandboxRestricted());
        noteEditor.setEditorKit(editorKit);
        noteEditor.setSpellCheck(host.application.getSpellCheck());
        noteEditor.setApplication(host.application);
        noteEditor.setParentFrame(parent, host.application.getDesktopExtensions().getGlassPaneParent(this));
        // The combo's selected index is what gets stored in contactInfo.title; indexes 6 and 7
        // hide the extra name fields in updateFieldVisibility, and only indexes 0..5 produce
        // title-prefixed display names.
        ListComboModel titleModel = new ListComboModel(ResourceLoader.getStringArray("TitleText"), true);
        titleCombo.setModel(titleModel);
        // actionPerformed routes events by these exact command strings, and all three
        // primary-email boxes share the "EMailAction" prefix so they land in one handler.
        titleCombo.setActionCommand("TitleComboAction");
        titleCombo.addActionListener(this);
        groupCheckBox.setActionCommand("GroupParentCheckBoxAction");
        groupCheckBox.addActionListener(this);
        primaryHomeCheckBox.setActionCommand("EMailAction1");
        primaryHomeCheckBox.addActionListener(this);
        primaryBusinessCheckBox.setActionCommand("EMailAction2");
        primaryBusinessCheckBox.addActionListener(this);
        primaryOtherCheckBox.setActionCommand("EMailAction3");
        primaryOtherCheckBox.addActionListener(this);
        detailsPanel.setVisible(false);
        // Fixed preferred size of 780 by 520 pixels for the whole form.
        setPreferredSize(new Dimension(780,520));
        // Multi-line help text becomes an HTML tooltip by turning each newline into a line break
        // tag.
        groupCheckBox.setToolTipText("<html>"+com.uvc.utils.StringUtils.replace(com.uvc.utils.LocaleUtils.getString("Resources/Contact/LocaleInfo", "ContactLinkHelp"), "\n", "<br>")+"</html>");
        // Replaces the trailing FlowLayout that initComponents gave the file-under panel.
        fileUnderPanel.setLayout(new AlignedFlowLayout(4,5,0));
        
        // Photo view of 128 by 128, added to the holder panel above the zoom slider that
        // initComponents put in its south slot.
        photoPanel = new PhotoPanel(128,128);
        photoHolderPanel.add(photoPanel);
        photoSizeSlider.putClientProperty( "JComponent.sizeVariant", "small");
        photoSizeSlider.setOpaque(false);
    }
    
    /**
     * With show true, the split pane gets the host's attachments component and both the panel and
     * the notes editor become drop targets; with false, the same pane key is installed with no
     * attachments component. The border is reset in both cases.
     */
    void applyAttachmentsState(boolean show) {
        attachmentsVisible = show;
   	if (show) {
            host.attachments.applyComponentOrientation(getComponentOrientation());
            AttachmentSplitPane sp = (AttachmentSplitPane)attachmentsPanel;
            // Both branches read the local-store user properties under the same key, so either
            // layout uses the same stored settings.
            sp.install(host.storeContext.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE), "ContactFileAttachmentSplitPane", noteEditor, host.attachments);
            host.attachments.addDropTarget(this,false);
            host.attachments.addDropTarget(noteEditor, true);
        } else {
            AttachmentSplitPane sp = (AttachmentSplitPane)attachmentsPanel;
            sp.install(host.storeContext.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE), "ContactFileAttachmentSplitPane", noteEditor, null);
        }
        host.attachments.setContentBorder(BorderFactory.createEmptyBorder());
    }
    
    void saveAttachmentsLayout() {
        if (attachmentsVisible) {
            AttachmentSplitPane sp = (AttachmentSplitPane)attachmentsPanel;
            // Only reached when attachments were last shown; otherwise the pane was installed
            // without them and nothing is saved.
            sp.saveDividerLocation();
        }
    }
    
    NoteEditorPane getNoteEditor() {
        return noteEditor;
    }

    /**
     * The editing commands of the notes editor. They are made once, so the window's menus, toolbar
     * and teardown all work on the same set.
     */
    EditActions getEditActions() {
        // Built lazily on first request and then reused, so every caller gets the same instance.
        if (editActions == null)
            editActions = new EditActions(noteEditor);
        return editActions;
    }

    boolean isCreateLinkSelected() {
   	 return createLinkCheckBox.isSelected();
    }
    
    /**
     * Fills the form from the host's records. Group state and field visibility come first, names
     * are set with document listeners detached, then the title, flags, emails, primary-email
     * checkboxes and photo follow.
     */
    void loadFromContact() {
    	// Bit 0x2 of bitFlags drives the group checkbox. Calling onGroupToggled right after sets
    	// the icon and visibility, and its refreshDisplayNames is the first one, running before
    	// the names and display name are filled.
    	groupCheckBox.setSelected((host.contactInfo.bitFlags & 2)>0);
    	onGroupToggled(null);

    	// Detached so the setText calls below do not call updateTitle and rebuild the display list
    	// once per field; they are re-added after updateTitle has run once.
    	nameField.getDocument().removeDocumentListener(this);
    	surnameField.getDocument().removeDocumentListener(this);
    	
   	nameField.setText(host.contactInfo.firstName);
    	surnameField.setText(host.contactInfo.lastName);
    	middleNameField.setText(host.contactInfo.middleName);
    	// Normalized to an empty string so the equals check in saveToContact compares against a
    	// non-null value.
    	if (host.contactInfo.displayName==null)
    	    host.contactInfo.displayName = "";
    	displayNameCombo.setSelectedItem(host.contactInfo.displayName);
   	editorKit.attachmentHandler = host.attachments.getAttachmentHandler();
   	// Loading notes marks the editor as modified, so clearing the flag keeps saveToContact from
   	// counting an unchanged note as an edit.
   	noteEditor.setContent(host.contactInfo.notes,  null,  editorKit);
   	noteEditor.clearModified();
    	titleCombo.setSelectedIndex(host.contactInfo.title);
    	homeInfoCheckBox.setSelected(host.contactInfo.homeFlag);
    	businessCheckBox.setSelected(host.contactInfo.businessFlag);
    	mobileInfoCheckBox.setSelected(host.contactInfo.personalFlag);
    	otherInfoCheckBox.setSelected(host.contactInfo.otherFlag);
    	// Only bit 0 of accessType is the private flag; saveToContact preserves the other bits.
    	privateCheckBox.setSelected((host.contactInfo.accessType&1)>0);
    	
    	// file under bits...
    	if (host.contactInfo.recordType == 2)
    	    businessRadio.setSelected(true);	   
    	else if (host.contactInfo.recordType == 3)
    	    prospectRadio.setSelected(true);
    	
    	// hide the file-under, private and link controls in this field mode
    	if (host.contactInfo.tableRef == 1) {
    	    fileUnderRowPanel.setVisible(false);
    	    privateCheckBox.setVisible(false);
    	    divider.setVisible(false);
    	    groupCheckBox.setVisible(false);
    	    createLinkCheckBox.setVisible(false);
    	} 
 	
        // With creationMode 0 the link checkbox is hidden; otherwise it starts checked.
        // saveToContact reads it only for new contacts.
        if (host.creationMode == 0)
            createLinkCheckBox.setVisible(false);
        else
            createLinkCheckBox.setSelected(true);
        
    	// The three email fields map to three separate records: general to contactNotes, home to
    	// contactDetails, work to contactMeta.
    	emailField.setText(host.contactNotes.email);
    	homeEmailField.setText(host.contactDetails.email);
    	workEmailField.setText(host.contactMeta.email);
    	host.updateTitle();
    	nameField.getDocument().addDocumentListener(this);
    	surnameField.getDocument().addDocumentListener(this);
   	
    	// bits 0x30 hold which email slot is the primary one
    	primaryHomeCheckBox.setSelected((host.contactInfo.bitFlags&0x30)==16);
    	primaryBusinessCheckBox.setSelected((host.contactInfo.bitFlags&0x30)==32);
    	primaryOtherCheckBox.setSelected((host.contactInfo.bitFlags&0x30)==48);

    	// show loaded photo
    	if (host.contactStore.photoId!=0 && host.contactStore.imageData != null) {
    	    try {
    	        ImageIcon i = new ImageIcon(host.contactStore.imageData);
    	        if (i!=null)
    	            photoPanel.setImage(i.getImage());
    	    } catch (Throwable e) { UVCLogger.log(e,null,true); } 
    	}
    }

    /**
     * Checks home, work, then general email. Empty or whitespace-only fields pass, each invalid
     * one requests focus, and a single error dialog is shown before returning false if any failed.
     */
    boolean validateEmails() {
    	boolean badEmail = false;
    	
    	String checkEmail = homeEmailField.getText().trim();
    	if (checkEmail.length()>0 && !EmailValidator.getInstance().isValid(checkEmail)) {
    	    homeEmailField.requestFocusInWindow();
    	    badEmail = true;
    	} 	
    	checkEmail = workEmailField.getText().trim();
    	if (checkEmail.length()>0 && !EmailValidator.getInstance().isValid(checkEmail)) {
    	    workEmailField.requestFocusInWindow();
    	    badEmail = true;
    	}
    	checkEmail = emailField.getText().trim();
    	if (checkEmail.length()>0 && !EmailValidator.getInstance().isValid(checkEmail)) {
    	    emailField.requestFocusInWindow();
    	    badEmail = true;
    	}
    	
    	if (badEmail) {
    	    DialogUtils.showMessage(host,  com.uvc.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Email_is_not_valid"), //$NON-NLS-1$ //$NON-NLS-2$
                    com.uvc.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), //$NON-NLS-1$ //$NON-NLS-2$
                    JOptionPane.ERROR_MESSAGE,false);
            return false;
    	}
    	return true;
    }
    
    /**
     * Writes a value into one email field chosen by component id: 46 is general, 47 is home, 48 is
     * work. Any other id is ignored.
     */
    void setEmailField(int componentID, String value) {
    	if (componentID == 46) {
    	    emailField.setText(value);
    	} else if (componentID == 47) {
            homeEmailField.setText(value);
    	} else if (componentID == 48) {
    	    workEmailField.setText(value);
    	}
    }
   
    /**
     * Copies each control back into the host records. Any difference assigns the value and marks
     * that field dirty, and the return value counts the changes, with one exception: text changed
     * to empty on a new contact is stored and marked but not counted. Example: a new contact whose
     * firstName is null and whose name field is blank gets firstName "" marked dirty and adds
     * nothing to the count.
     */
    int saveToContact() {
    	int changeCount = 0;
    	
    	int selectedIndex = titleCombo.getSelectedIndex();
    	if (host.contactInfo.title != selectedIndex) {
     	   host.contactInfo.title = selectedIndex;
     	   host.contactInfo.setFieldDirty("Title", true);
     	   ++changeCount;
    	}
    	String s = nameField.getText();
    	if (!s.equals(host.contactInfo.firstName)) {
    	    host.contactInfo.firstName = s;
    	    host.contactInfo.setFieldDirty("Name", true);
    	    if (!host.newContact || s.length()>0)
    	      ++changeCount;
    	}
    	s = middleNameField.getText();
    	if (!s.equals(host.contactInfo.middleName)) {
    	    host.contactInfo.middleName = s;
    	    host.contactInfo.setFieldDirty("MiddleName", true);
    	    if (!host.newContact || s.length()>0)
    	      ++changeCount;
    	}
    	s = surnameField.getText();
    	if (!s.equals(host.contactInfo.lastName)) {
    	    host.contactInfo.lastName = s;
    	    host.contactInfo.setFieldDirty("Surname", true);
    	    if (!host.newContact || s.length()>0)
    	      ++changeCount;
    	}
    	
    	// The combo is editable, so the editor's text is read instead of the selected item; custom
    	// typed names are saved as well.
    	s = ((JTextField)displayNameCombo.getEditor().getEditorComponent()).getText();
    	if (!s.equals(host.contactInfo.displayName)) {
    	    host.contactInfo.displayName = s;
    	    host.contactInfo.setFieldDirty("DisplayName", true);
    	    if (!host.newContact || s.length()>0)
    	      ++changeCount;
    	}
    	
    	boolean b = homeInfoCheckBox.isSelected();
    	if (host.contactInfo.homeFlag != b) {
    	    host.contactInfo.homeFlag = b;
    	    host.contactInfo.setFieldDirty("HomeFlag", true);
    	    ++changeCount;
    	}
    	b = businessCheckBox.isSelected();
    	if (host.contactInfo.businessFlag != b) {
    	    host.contactInfo.businessFlag = b;
    	    host.contactInfo.setFieldDirty("BusinessFlag", true);
    	    ++changeCount;
    	}
    	
    	b = mobileInfoCheckBox.isSelected();
    	if (host.contactInfo.personalFlag != b) {
    	    host.contactInfo.personalFlag = b;
    	    host.contactInfo.setFieldDirty("PersonalFlag", true);
    	    ++changeCount;
    	}
    	b = otherInfoCheckBox.isSelected();
    	if (host.contactInfo.otherFlag != b) {
    	    host.contactInfo.otherFlag = b;
    	    host.contactInfo.setFieldDirty("OtherFlag", true);
    	    ++changeCount;
    	}
    	
    	// Builds only the bits in mask 0x33: 0x1 for the link state, 0x2 for group, and
    	// 0x10/0x20/0x30 for the primary email. All other bitFlags bits are kept.
    	int flags = 0;
    	
    	// bit 0x1 is set when a new contact is not created as a link under the
    	// selected parent; existing contacts keep their stored bit
    	if (host.newContact) {
    		if (!createLinkCheckBox.isSelected())
    			flags |= 1;
    	} else {
    		flags |= host.contactInfo.bitFlags & 1;
    	}

    	if (groupCheckBox.isSelected()) {
   	    flags |= 2;
    	}
    	// The if-else chain encodes at most one primary slot, matching the single selection
    	// onEmailFlagChanged keeps.
    	if (primaryHomeCheckBox.isSelected()) {
    	    flags |= 0x10;
    	} else if (primaryBusinessCheckBox.isSelected()) {
    	    flags |= 0x20;
    	} else if (primaryOtherCheckBox.isSelected()) {
    	    flags |= 0x30;
    	}
    	
    	// Example for an existing contact: stored 0x45, group checked, home primary gives flags =
    	// 1|2|0x10 = 0x13. Since 0x45 & 0x33 = 0x01 differs, bitFlags becomes (0x45 & ~0x33) |
    	// 0x13 = 0x44 | 0x13 = 0x57.
    	if ((host.contactInfo.bitFlags&0x33) != flags) {
    	    host.contactInfo.bitFlags &= (~0x33);
    	    host.contactInfo.bitFlags |= flags;
    	    host.contactInfo.setFieldDirty("BitFlags", true);
    	    ++changeCount;
    	}
    	
    	int iflags = 0;
    	if (privateCheckBox.isSelected()) {
    	    iflags |= 1;
    	}
    	// Only bit 0 of accessType is compared and rewritten; the rest of the value passes through
    	// unchanged.
    	if ((host.contactInfo.accessType & 1) != iflags) {
    	    host.contactInfo.accessType &= (~1); // clear existing
    	    host.contactInfo.accessType |= iflags;
    	    host.contactInfo.setFieldDirty("AccessType", true);
    	    ++changeCount;
    	}    	
    	
    	// Radio choice maps to recordType 1 personal, 2 business, 3 prospect. When tableRef is 1,
    	// recordType is set to 0 directly, with no dirty mark and no count.
    	if (host.contactInfo.tableRef!=1) {
    	    int rcFlag = 1;
    	    if (businessRadio.isSelected()) {
    	        rcFlag =2;
    	    } else if (prospectRadio.isSelected()) {
    	        rcFlag =3;
    	    }
    	   
    	    if (host.contactInfo.recordType != rcFlag) {
    	        host.contactInfo.recordType = rcFlag;
    	        host.contactInfo.setFieldDirty("RecordType", true);
    	        ++changeCount;
    	    }
    	} else host.contactInfo.recordType = 0;
    	
    	s = emailField.getText();
    	// A null stored general email is treated as empty here, so a blank field does not register
    	// as a change.
    	if (!s.equals(host.contactNotes.email == null ? "" : host.contactNotes.email)) {
    	    host.contactNotes.email = s;
    	    host.contactNotes.setFieldDirty("Email", true);
    	    if (!host.newContact || s.length()>0)
    	        ++changeCount;
    	}
    	s = homeEmailField.getText();
    	// With no null guard, a null stored home email differs from any field text, so it is
    	// replaced (with "" when blank) and marked dirty.
    	if (!s.equals(host.contactDetails.email)) {
    	  host.contactDetails.email = s;
    	  host.contactDetails.setFieldDirty("Email", true);
    	  if (!host.newContact || s.length()>0)
    	      ++changeCount;
    	}
    	s = workEmailField.getText();
    	// As with the general email, a null stored work email counts as equal to a blank field.
    	if (!s.equals(host.contactMeta.email == null ? "" : host.contactMeta.email)) {
    	  host.contactMeta.email = s;
    	  host.contactMeta.setFieldDirty("Email", true);
    	  if (!host.newContact || s.length()>0)
    	      ++changeCount;
    	}

    	if (noteEditor.isModified()) {
    	  // Notes are read with the store's size limit for slot 0 and then passed through the
    	  // attachments component before being stored.
    	  host.contactInfo.notes = noteEditor.getContent(host.storeContext.getNoteSizeLimit(0));
    	  host.contactInfo.notes = host.attachments.processNotes(host.contactInfo.notes);
    	  host.contactInfo.setFieldDirty("Notes", true);
    	  ++changeCount;
    	}
    	
    	// Only marks the photo field dirty; the image bytes themselves are produced by savePhoto.
    	if (photoPanel.isModified()) {
    	    host.contactStore.setFieldDirty("ObjectData", true);
    	    ++changeCount;
    	}
    	
    	return changeCount;
    }

    /**
     * Encodes a modified photo as JPEG into contactPhoto.imageData, storing null when the encoder
     * wrote nothing. Returns true whenever the photo was modified, false otherwise with
     * contactPhoto left untouched.
     */
    boolean savePhoto(ContactPhoto contactPhoto) {
    	if (photoPanel.isModified()) {
    	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	    photoPanel.writeImage("jpg", bos);
    	    contactPhoto.imageData = bos.toByteArray();
    	    if (contactPhoto.imageData.length == 0)
    	        contactPhoto.imageData = null;
    	    return true;
    	}
    	return false;
    }
    
      /**
       * Creates every control and places it on this panel's GridBagLayout. Across the top are the
       * recipient icon (column 0), the name form (columns 1-5, rows 0-5), the vertical divider
       * (column 6) and the photo holder (column 7). Below them come the private/link/file-under
       * row at 6, email at 7, the category checkboxes at 8, attachments at 9-10, and the
       * file-under row panel at 11.
       */
      private void initComponents() {

        buttonGroup = new ButtonGroup();
        privateRowPanel = new ContainerPanel();
        privateCheckBox = new CheckBoxField();
        groupCheckBox = new CheckBoxField();
        createLinkCheckBox = new CheckBoxField();
        fileUnderPanel = new ContainerPanel();
        fileUnderLabel = new JLabel();
        personalRadio = new RadioButtonField();
        businessRadio = new RadioButtonField();
        prospectRadio = new RadioButtonField();
        divider = new SeparatorLine(5);
        fileUnderRowPanel = new ContainerPanel();
        nameFormPanel = new ContainerPanel();
        titleLabel = new JLabel();
        titleCombo = new StyledComboBox();
        nameLabel = new JLabel();
        nameField = new TextField();
        middleNameLabel = new JLabel();
        middleNameField = new TextField();
        lastNameLabel = new JLabel();
        surnameField = new TextField();
        displayAsLabel = new JLabel();
        displayNameCombo = new StyledComboBox();
        recipientIcon = new JLabel();
        detailsPanel = new JPanel();
        checkBoxPanel = new ContainerPanel();
        homeInfoCheckBox = new CheckBoxField();
        businessCheckBox = new CheckBoxField();
        mobileInfoCheckBox = new CheckBoxField();
        otherInfoCheckBox = new CheckBoxField();
        headerLabel = new SectionHeader();
        attachmentsPanel = new AttachmentSplitPane();
        emailPanel = new ContainerPanel();
        emailLabel = new JLabel();
        emailField = new TextField();
        homeEmailLabel = new JLabel();
        workEmailLabel = new JLabel();
        homeEmailField = new TextField();
        emailIcon = new JLabel();
        workEmailField = new TextField();
        primaryHomeCheckBox = new CheckBoxField();
        primaryBusinessCheckBox = new CheckBoxField();
        primaryOtherCheckBox = new CheckBoxField();
        photoHolderPanel = new ContainerPanel();
        photoSizeSlider = new StyledSlider(128);

        setLayout(new GridBagLayout());

        privateRowPanel.setLayout(new GridBagLayout());

        privateCheckBox.setText(mainLocale.getString("Private")); // NOI18N
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        privateRowPanel.add(privateCheckBox, gridBagConstraints);

        groupCheckBox.setText(contactLocale.getString("Contact_is_a_Link/Group")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        privateRowPanel.add(groupCheckBox, gridBagConstraints);

        createLinkCheckBox.setText(contactLocale.getString("Create_link_under_selected_parent")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        privateRowPanel.add(createLinkCheckBox, gridBagConstraints);

        fileUnderPanel.setLayout(new FlowLayout(FlowLayout.TRAILING, 5, 0));

        fileUnderLabel.setText(contactLocale.getString("File_under:")); // NOI18N
        fileUnderPanel.add(fileUnderLabel);

        // The three file-under radios share one ButtonGroup, with personal preselected;
        // loadFromContact only selects the others.
        buttonGroup.add(personalRadio);
        personalRadio.setSelected(true);
        personalRadio.setText(contactLocale.getString("Personal")); // NOI18N
        fileUnderPanel.add(personalRadio);

        buttonGroup.add(businessRadio);
        businessRadio.setText(contactLocale.getString("Business")); // NOI18N
        fileUnderPanel.add(businessRadio);

        buttonGroup.add(prospectRadio);
        prospectRadio.setText(contactLocale.getString("Prospect")); // NOI18N
        fileUnderPanel.add(prospectRadio);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        // The file-under panel takes all spare width of the private row and sits at its trailing
        // edge.
        privateRowPanel.add(fileUnderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        add(privateRowPanel, gridBagConstraints);

        divider.setOrientation(SwingConstants.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        // The divider spans the same six rows as the name form, separating it from the photo
        // column.
        gridBagConstraints.gridheight = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        add(divider, gridBagConstraints);

        fileUnderRowPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 5, 2, 5);
        add(fileUnderRowPanel, gridBagConstraints);

        nameFormPanel.setLayout(new GridBagLayout());

        titleLabel.setLabelFor(titleCombo);
        titleLabel.setText(contactLocale.getString("Title:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        nameFormPanel.add(titleLabel, gridBagConstraints);

        titleCombo.setMaximumRowCount(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        nameFormPanel.add(titleCombo, gridBagConstraints);

        nameLabel.setLabelFor(nameField);
        nameLabel.setText(contactLocale.getString("Name:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        nameFormPanel.add(nameLabel, gridBagConstraints);

        nameField.setColumns(1);
        nameField.setDocument(new com.uvc.ui.LengthLimitedDocument(50,false));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Weights 0.7 and 0.3 split spare width between the first and middle name fields in a 7:3
        // ratio.
        gridBagConstraints.weightx = 0.7;
        gridBagConstraints.insets = new Insets(8, 10, 0, 0);
        nameFormPanel.add(nameField, gridBagConstraints);

        middleNameLabel.setLabelFor(middleNameField);
        middleNameLabel.setText(contactLocale.getString("Middle:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(8, 10, 0, 0);
        nameFormPanel.add(middleNameLabel, gridBagConstraints);

        middleNameField.setColumns(1);
        middleNameField.setDocument(new com.uvc.ui.LengthLimitedDocument(50,false));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(8, 10, 0, 0);
        nameFormPanel.add(middleNameField, gridBagConstraints);

        lastNameLabel.setLabelFor(surnameField);
        lastNameLabel.setText(contactLocale.getString("Last_Name:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        nameFormPanel.add(lastNameLabel, gridBagConstraints);

        surnameField.setColumns(1);
        surnameField.setDocument(new com.uvc.ui.LengthLimitedDocument(50,false));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(8, 10, 0, 0);
        nameFormPanel.add(surnameField, gridBagConstraints);

        displayAsLabel.setLabelFor(displayNameCombo);
        displayAsLabel.setText(contactLocale.getString("Display_as:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        nameFormPanel.add(displayAsLabel, gridBagConstraints);

        // Editable so the user can type a display name that is not among the generated choices.
        displayNameCombo.setEditable(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(8, 10, 0, 0);
        nameFormPanel.add(displayNameCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridheight = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 15, 0, 0);
        add(nameFormPanel, gridBagConstraints);

        recipientIcon.setIcon(new ImageIcon(getClass().getResource("/Icons/Recipient32.png"))); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        add(recipientIcon, gridBagConstraints);

        detailsPanel.setLayout(new BorderLayout());

        checkBoxPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        // Zero columns with one row lays the four category checkboxes side by side in equal cells.
        checkBoxPanel.setLayout(new GridLayout(1, 0));

        homeInfoCheckBox.setText(contactLocale.getString("Home_Information")); // NOI18N
        checkBoxPanel.add(homeInfoCheckBox);

        businessCheckBox.setText(contactLocale.getString("Business_Information")); // NOI18N
        checkBoxPanel.add(businessCheckBox);

        mobileInfoCheckBox.setText(contactLocale.getString("Mobile_Information")); // NOI18N
        checkBoxPanel.add(mobileInfoCheckBox);

        otherInfoCheckBox.setText(contactLocale.getString("Other_Detail")); // NOI18N
        checkBoxPanel.add(otherInfoCheckBox);

        detailsPanel.add(checkBoxPanel, BorderLayout.CENTER);

        headerLabel.setTitle(contactLocale.getString("Display")); // NOI18N
        detailsPanel.add(headerLabel, BorderLayout.NORTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 0, 4);
        add(detailsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The attachments pane is the only component with vertical weight, so it absorbs all extra
        // height when the window grows.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(15, 0, 0, 0);
        add(attachmentsPanel, gridBagConstraints);

        emailPanel.setBorder(com.uvc.style.Borders.panelBorder());
        emailPanel.setLayout(new GridBagLayout());

        emailLabel.setText(contactLocale.getString("Email:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 15, 0, 0);
        emailPanel.add(emailLabel, gridBagConstraints);

        emailField.setColumns(1);
        emailField.setDocument(new com.uvc.ui.LengthLimitedDocument(255,false));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        emailPanel.add(emailField, gridBagConstraints);

        homeEmailLabel.setText(contactLocale.getString("Home_Email:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 15, 0, 0);
        emailPanel.add(homeEmailLabel, gridBagConstraints);

        homeEmailField.setColumns(1);
        homeEmailField.setDocument(new com.uvc.ui.LengthLimitedDocument(255,false));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        emailPanel.add(homeEmailField, gridBagConstraints);

        emailIcon.setIcon(new ImageIcon(getClass().getResource("/Icons/SendMessage32.png"))); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        emailPanel.add(emailIcon, gridBagConstraints);

        workEmailLabel.setText(contactLocale.getString("Work_Email:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 15, 0, 0);
        emailPanel.add(workEmailLabel, gridBagConstraints);

        workEmailField.setColumns(1);
        workEmailField.setDocument(new com.uvc.ui.LengthLimitedDocument(255,false));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        emailPanel.add(workEmailField, gridBagConstraints);

        primaryHomeCheckBox.setText(contactLocale.getString("Primary_Email")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        emailPanel.add(primaryHomeCheckBox, gridBagConstraints);

        primaryBusinessCheckBox.setText(contactLocale.getString("Primary_Email")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        emailPanel.add(primaryBusinessCheckBox, gridBagConstraints);

        primaryOtherCheckBox.setText(contactLocale.getString("Primary_Email")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        emailPanel.add(primaryOtherCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        add(emailPanel, gridBagConstraints);

        photoHolderPanel.setOpaque(false);
        photoHolderPanel.setLayout(new BorderLayout());

        // Minimum 10 and starting value 10 open the photo at zoom 1.0.
        photoSizeSlider.setMaximum(110);
        photoSizeSlider.setMinimum(10);
        photoSizeSlider.setValue(10);
        photoSizeSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                onPhotoSizeChanged(evt);
            }
        });
        photoHolderPanel.add(photoSizeSlider, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(20, 10, 0, 10);
        add(photoHolderPanel, gridBagConstraints);
    }

    void onPhotoSizeChanged(ChangeEvent evt) {
        // Example: slider 10 gives zoom 1.0, 55 gives 5.5, 110 gives 11.0.
        photoPanel.setZoom(((float)photoSizeSlider.getValue())/(float)10.0);
    }

    /**
     * Hides the middle and last name fields and their labels for title index 6 or 7, or for no
     * title when the group box is checked, then rebuilds the display names.
     */
    private void updateFieldVisibility() {
    	int titleIndex = titleCombo.getSelectedIndex();
    	
    	boolean hideNameFields = (titleIndex == 6 || titleIndex == 7 || (titleIndex == -1 && groupCheckBox.isSelected()));
    	if (hideNameFields) {
    	    // Hidden fields are cleared first so their old text is not saved by saveToContact.
    	    // Clearing the surname also fires the document listener whenever it is attached.
    	    middleNameField.setText("");
    	    surnameField.setText("");
    	}
    	surnameField.setVisible(!hideNameFields);
    	middleNameField.setVisible(!hideNameFields);
    	lastNameLabel.setVisible(!hideNameFields);
    	middleNameLabel.setVisible(!hideNameFields);
    	
    	refreshDisplayNames();  
    }
    
    /**
     * Swaps the recipient icon for the group state, then reapplies name-field visibility, since
     * the group box affects the no-title case.
     */
    private void onGroupToggled(ActionEvent evt) {
    	if (groupCheckBox.isSelected()) {
    	    recipientIcon.setIcon(new ImageIcon(getClass().getResource("/Icons/Recipient32.png"))); // NOI18N
    	} else {
   	    recipientIcon.setIcon(new ImageIcon(getClass().getResource("/Icons/ArtisticMan32.png"))); // NOI18N
    	}	
    	updateFieldVisibility();
    }

    /**
     * Only the first and last name documents trigger updates; middle name edits do not refresh the
     * title or display names.
     */
    public void removeUpdate(DocumentEvent e) {
    	if (e.getDocument() == nameField.getDocument() ||
    	    e.getDocument() == surnameField.getDocument()) {
    	    host.updateTitle();
    	    refreshDisplayNames();  
    	}
    }

    public void insertUpdate(DocumentEvent e) {
    	if (e.getDocument() == nameField.getDocument() ||
    	    e.getDocument() == surnameField.getDocument()) {
    	    host.updateTitle();
    	    refreshDisplayNames();  
    	}
   }

    public void changedUpdate(DocumentEvent e) {
    	if (e.getDocument() == nameField.getDocument() ||
    	    e.getDocument() == surnameField.getDocument()) {
    	    host.updateTitle();
    	    refreshDisplayNames();  
    	}
    }
    
    public String getWindowTitle() {
    	// The joining space makes the length at least 1, so a length of 1 or less means both names
    	// are blank. Example: "Ann" and "" give "Ann ", length 4, which is kept.
    	String name = nameField.getText() + ' ' + surnameField.getText(); 
    	if (name.length()<=1) {
    	    name = com.uvc.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Untitled"); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	return name + " - " + contactLocale.getString("Contact");
    }
  
    /**
     * Rebuilds the display-name choices from the current names. Example with title text T, first
     * "Ann", middle "B", last "Lee": "T Ann B Lee", "T Lee", "Ann B Lee", "Lee, Ann B". With no
     * surname, only "T Ann B" and "Ann B" remain.
     */
    private void refreshDisplayNames() {
    	int lastIndex = displayNameCombo.getSelectedIndex();
    	// Read before the list is cleared, because removeAllItems resets the combo's selection.
    	String editText =((JTextField)displayNameCombo.getEditor().getEditorComponent()).getText();
    	
    	displayNameCombo.removeAllItems();
    	
    	String middleSplit = nameField.getText();
        if (middleNameField.getText().length()>0)
            middleSplit += ' ' + middleNameField.getText();
             
        int titleIndex = titleCombo.getSelectedIndex();
        // Only title indexes 0..5 add title-prefixed entries; no title and indexes 6 or 7 skip
        // them.
        if (titleIndex != -1 && titleIndex < 6) {
            // add title
            String title = ResourceLoader.getStringArray("TitleText")[titleIndex] + ' ' + middleSplit;
    	    if (surnameField.getText().length()>0) {
    		title += ' ' + surnameField.getText();
    	    }
    	    displayNameCombo.addItem(title);
       	    if (surnameField.getText().length()>0) {
    	        title = ResourceLoader.getStringArray("TitleText")[titleIndex] + ' ' + surnameField.getText();
     	        displayNameCombo.addItem(title);
    	    }
        }
    	
     	String normal = middleSplit;
    	if (surnameField.getText().length()>0) {
    	    normal += ' ' + surnameField.getText();
    	}
    	displayNameCombo.addItem(normal);
        if (surnameField.getText().length()>0) {
    	    normal = surnameField.getText() + ", " + middleSplit;
 	    displayNameCombo.addItem(normal);
    	}
        
      	// The first run, or a custom typed name with no list selection, keeps the editor text.
      	// Otherwise the first generated entry is selected, so a picked entry follows later name
      	// edits.
      	if (initialFill || (lastIndex==-1 && editText.length()>0)) {  // seed with prior selection or custom edit text
            displayNameCombo.setSelectedItem(editText);           
    	} else {
            displayNameCombo.setSelectedIndex(0);
    	}        
      	initialFill = false;
    }
  
    
    /**
     * The clicked box keeps its new state while the other two are cleared, so at most one primary
     * email is checked and clicking the checked one leaves none.
     */
    private void onEmailFlagChanged(ActionEvent evt) {
    	boolean checked = ((AbstractButton)evt.getSource()).isSelected();
    	primaryHomeCheckBox.setSelected(false);
    	primaryBusinessCheckBox.setSelected(false);
    	primaryOtherCheckBox.setSelected(false);
    	((AbstractButton)evt.getSource()).setSelected(checked);
    }
    
    /**
     * Commands are compared by reference; this matches because setActionCommand was given the same
     * interned string literals.
     */
    public void actionPerformed(ActionEvent e) {
    	String command =e.getActionCommand();
    	if (command == "TitleComboAction") {
    	    updateFieldVisibility();
    	} else if (command == "GroupParentCheckBoxAction") {
    	    onGroupToggled(e);
    	} else if (command.startsWith("EMailAction")) {
   	    onEmailFlagChanged(e);
    	}
    }

}
