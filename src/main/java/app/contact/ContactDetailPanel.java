/*
 * Edits one contact in a tabbed detail window. The constructor seeds the record inside a
 * ContactLoader from the caller's ids and flags. initialize then loads attachments and runs
 * ContactPanelInitializer, in the background when the contact already has an id and on the calling
 * thread otherwise. The record objects (contactInfo, the three Address objects and the photo) are
 * shared with the tab panels: refreshPanels loads the panels from them, and countChanges gathers
 * the edits back. Commands built with this class as listener come through actionPerformed as
 * command strings, and the save paths run save, then validateAndSave, then ContactActionHandler
 * with a mode number. isModified and componentClosing let the host window ask about unsaved
 * changes, and pluggable panels take part in both validation and closing.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.data.EmailInfoData;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.module.PluggablePanelDataHandlerInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.PluggablePanelInterface.IconType;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.services.WindowInterface;
import com.uvc.services.WindowMenuInterface;
import com.uvc.ui.AppAction;
import com.uvc.ui.AppLabel;
import com.uvc.ui.AppMenu;
import com.uvc.ui.AppMenuItem;
import com.uvc.gui.BackgroundTask;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.EditActions;
import com.uvc.ui.button.IconButton;
import com.uvc.ui.MenuSeparator;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.links.LinkButton;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.SystemUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

import model.ContactGroupLink;
import resources.ResourceLoader;
import windows.WindowMenuProvider;

public class ContactDetailPanel extends AbstractDetailPanel implements PluggablePanelDataHandlerInterface, ActionListener {

    /**
     * isSaved returns this flag. When it is true, countChanges counts a category change only if
     * the new text is non-empty and never counts a mailing-address change, and onFollowUp opens
     * the local follow-up dialog instead of asking contactLink.
     */
    boolean newContact = false;
    /**
     * The contactNotes, contactDetails and contactMeta fields point at the holder's home, business
     * and other Address objects. setDisplayNames writes its note text into the home address
     * through contactNotes.
     */
    Address contactNotes;
    Address contactDetails;
    Address contactMeta;
    AbstractApplication application;

    /**
     * Owns the record, the addresses and the follow-up status, notes and date. setContactData
     * replaces it and re-points every alias field, so later saves write into the new objects.
     */
    ContactLoader contactHolder;
    ContactTableRow contactInfo;
    ContactEditPanel mainPanel;
    PhonePanel homePanel;
    ContactInfoPanel businessPanel;
    PhoneFieldsPanel personalPanel;
    OtherDetailsPanel otherPanel;
    EmailToolBar nextPanel;
    /**
     * This flag latches. Once setDisplayNames, setContactData or a positive isModified sets it, no
     * code here clears it, so later isModified calls return true even when countChanges finds
     * nothing new.
     */
    private boolean dirty = false;
    ContactModulePanel contactLink;
    shared.ContactBookConfig storeContext;
    /**
     * A value of 0 makes the constructor start bitFlags at 1, and any other value starts it at 0.
     */
    int creationMode;
    Frame ownerFrame;
    ResourceBundle contactBundle = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
    ResourceBundle mainBundle = ResourceLoader.getBundle("Resources/MainPackage/LocaleInfo");
    /**
     * Filled by initialize. validateAndSave and componentClosing loop over it with no null check,
     * so initialize must run before either of them.
     */
    PluggablePanelInterface[] pluggablePanels;
    GlobalPoolInterface globalPool;
    AppMenu menuGroup;
    model.ContactPhoto contactStore;
    ToolbarButton saveToolbarButton;
    AppMenuItem saveNewButton;
    AppMenuItem saveCloseButton;
    AppMenuItem saveButton;
    AppMenuItem deleteButton;
    AppMenuItem printButton;
    AppMenuItem previewButton;
    private AppMenuItem closeButton;
    AppMenuItem exportButton;
    private AppMenuItem emailButton;
    private AppMenuItem followUpButton;
    AppMenuItem forwardButton;
    private AppMenuItem linksButton;
    ToolbarButton printToolbarButton;
    ToolbarButton deleteToolbarButton;
    private ToolbarButton attachToolbarButton;
    private ToolbarButton followUpToolbarButton;
    Runnable closeCallback;
    /**
     * Set from the constructor's readOnly2 argument. It makes save close the window without
     * saving, turns off the save prompt on close, and disables attachments and the attach button.
     */
    boolean readOnly;
    private shared.CategoryToolbarButton categoryButton;
    /**
     * Passed to the follow-up dialog only when newContact is true.
     */
    model.ReminderSetting followUpHolder = new model.ReminderSetting();

    JButton categoryLink;
    JLabel categoryPrefixLabel;
    JPanel categoryPanel;
    JButton followUpEditButton;
    private JLabel followUpLabel;
    JPanel followUpPanel;
    private JPanel centerPanel;
    private JPanel northPanel;
    private JLabel categoryNoteLabel;
    JPanel categoryBoxPanel;
    JTabbedPane tabbedPane;
    String contactPath;

    /**
     * countChanges skips custom fields entirely while this is null.
     */
    model.LinkedItemLoader customFields;
    /**
     * Created in initialize. isModified and componentClosing call it without a null check.
     */
    model.attachment.AttachmentTable attachments;
    /**
     * Makes the body of initialize run only once, even if the host calls initialize again.
     */
    private boolean initialized = false;

    /**
     * Creates new form ContactDetailPanel
     */
    public ContactDetailPanel(Frame frame, GlobalPoolInterface stL, int contactId, int rowIndex, int rowId, int linkMode, String _categoryLinks,
            boolean readOnly, shared.ContactBookConfig ctyrecord, String contactPath, int creationMode, boolean readOnly2, AbstractApplication application, ContactModulePanel contactLink) {

        // Copies the caller's arguments into the record that ContactLoader creates. recordIndex
        // always starts at -1, and code is the contact id, so 0 means there is no stored
        // contact yet. The first readOnly argument only sets flag bit 2. The readOnly field, which
        // blocks saving and attachments, comes from readOnly2.
        this.globalPool = stL;

        this.ownerFrame = frame;
        this.application = application;
        this.contactLink = contactLink;

        this.storeContext = ctyrecord;
        this.creationMode = creationMode;
        this.readOnly = readOnly2;
        this.contactPath = contactPath;

        // ContactLoader creates the record, the three Address objects and the photo. The fields
        // below alias those objects, so edits made through them land in the holder.
        contactHolder = new ContactLoader(this.application);

        this.contactInfo = contactHolder.contactRecord;
        contactNotes = contactHolder.homeAddress;
        contactDetails = contactHolder.businessAddress;
        contactMeta = contactHolder.otherAddress;
        contactStore = contactHolder.photo;

        this.contactInfo.recordIndex = -1;
        this.contactInfo.code = contactId;
        this.contactInfo.tableRef = rowIndex;
        this.contactInfo.userCode = rowId;

        // A linkMode of -1 keeps whatever recordType ContactLoader set. Example: with linkMode 2
        // and readOnly false, recordType becomes 2 and mailingAddressType becomes 2, which
        // refreshPanels shows as the business address. With readOnly true, recordType still
        // becomes 2 but mailingAddressType is left alone.
        if (linkMode != -1) {
            this.contactInfo.recordType = linkMode;
        }

        this.contactInfo.categoryLinks = _categoryLinks;
        // This assignment replaces any bitFlags value from ContactLoader, so the OR with 2 below
        // has to come after it.
        this.contactInfo.bitFlags = (creationMode == 0) ? 1
                : 0;
        this.contactInfo.homeFlag = this.contactInfo.businessFlag = this.contactInfo.personalFlag = this.contactInfo.otherFlag = true;

        if (readOnly) {
            this.contactInfo.bitFlags |= 2;
        } else if (linkMode == 1) {
            this.contactInfo.mailingAddressType = 1;
        } else if (linkMode == 2) {
            this.contactInfo.mailingAddressType = 2;
        }
    }

// Initialize references

    @Override
    public void initialize(Window parent, Object object) {
        // super.initialize runs on every call, before the guard. Only the setup after the guard is
        // limited to the first call.
        super.initialize(parent, object);
        if (initialized) {
            return;
        }
        initialized = true;

        pluggablePanels = application.getPluggablePanels(ApplicationInterface.PluggablePanelType.CONTACTFRAME);
        attachments = new model.attachment.AttachmentTable(0, application);

        attachments.setReadOnly(readOnly);
        // When the attachment table's update returns a positive count, flag bit 0x1000 is set on
        // the record.
        if (attachments.update() > 0) {
            contactInfo.bitFlags |= 0x1000;
        }

        BackgroundTask contactPanelInitializer = new ContactPanelInitializer(this);
        // A code of 0 means no contact is stored yet, so there is nothing to load and the
        // initializer's Swing step runs at once on this thread. A stored contact is loaded through
        // the application's thread pool.
        if (contactInfo.code != 0) {
            application.getThreadPool().invokeInBackground(contactPanelInitializer);
        } else {
            contactPanelInitializer.runSwingUpdate();
        }
    }

    /**
     * Returns the window interface held by the base class.
     */
    public WindowInterface getParentWindow() {
        return parentInterface;
    }

    /**
     * The first flag controls the e-mail, forward and links items, and the second controls the
     * follow-up item. These items exist only after buildMenusAndToolbars has run.
     */
    void setActionsEnabled(boolean enable, boolean enable2) {
        emailButton.setEnabled(enable);
        forwardButton.setEnabled(enable);
        linksButton.setEnabled(enable);
        followUpButton.setEnabled(enable2);
    }

    /**
     * Sets the display name and the home address notes, and marks the panel dirty. The refresh is
     * skipped while mainPanel is unset, so this can be called before the tabs are built.
     */
    public void setDisplayNames(String addressLabel, String str) {
        dirty = true;

        contactInfo.displayName = addressLabel;
        contactNotes.notes = str;
        if (mainPanel != null) {
            refreshPanels();
        }
    }

    /**
     * Unlike setDisplayNames, this calls refreshPanels with no null check, so mainPanel must
     * already exist.
     */
    public void setContactData(ContactLoader data) {
        dirty = true;

        contactHolder = data;

        contactInfo = data.contactRecord;
        contactNotes = data.homeAddress;
        contactDetails = data.businessAddress;
        contactMeta = data.otherAddress;
        contactStore = data.photo;

        refreshPanels();
    }

    boolean isSaved() {
        return newContact;
    }

    /**
     * Field 33 only updates the category row, and it shows the row only for non-empty text.
     * Because countChanges reads the text only while the row is visible, passing "" here clears
     * the categories. Every other field number goes to the main, personal, home and business
     * panels in turn; otherPanel is not one of them.
     */
    void applyFieldValue(int field, String value) {
        // field 33 holds the category links
        if (field == 33) {
            categoryPanel.setVisible(value != null && value.length() > 0);

            categoryLink.setText(value);
            categoryLink.setIcon(com.uvc.data.CategoryData.getIcon(CategoryData.getCagoriesFromString(application.
                    getUserPreferenceData().getCategoryData(CategoryData.ViewType.CONTACT),
                    value, false), 60, 16));
        } else {
            mainPanel.setEmailField(field, value);
            personalPanel.setFieldValue(field, value);
            homePanel.setPhoneValue(field, value);
            businessPanel.setFieldValue(field, value);
        }
    }

    /**
     * Stores the follow-up status, note and date on the holder, then rebuilds the follow-up banner
     * from them.
     */
    void setFollowUp(int status, String str, Date date) {
        contactHolder.status = status;
        contactHolder.notes = str;
        contactHolder.lastSyncDate = date;

        refreshFollowUpLabel();
    }

    /**
     * The banner is hidden when the status is zero or below. Otherwise its HTML is built from a
     * status text, the escaped note and an optional date, and the paragraph is right-aligned for
     * right-to-left locales.
     */
    final void refreshFollowUpLabel() {
        followUpPanel.setVisible(contactHolder.status > 0);

        if (contactHolder.status > 0) {
            StringBuilder str = new StringBuilder("<html>");

            if (LocaleUtils.getComponentOrientation().isLeftToRight()) {
                str.append("<p>");
            } else {
                str.append("<p align=\"right\">");
            }

            // Only the low three bits select the status text, and the text is left out when that
            // index is past the end of the array. Example: status 9 gives 9 & 7 = 1, so the second
            // entry is used.
            if ((contactHolder.status & 0x07) < ResourceLoader.getStringArray("FollowUpStatusText").length) {
                str.append(ResourceLoader.getStringArray("FollowUpStatusText")[contactHolder.status & 0x07]);
            }

            if (contactHolder.notes != null) {
                // The note is HTML-escaped so that any markup it contains shows as plain text
                // inside the HTML label.
                str.append(": ").append(com.uvc.text.HtmlUtils.INSTANCE.escape(contactHolder.notes));
            }

            if (contactHolder.lastSyncDate != null) {
                // The constructor's date is replaced by setTime at once. The calendar is only used
                // to read the hour and minute in the default time zone.
                Calendar calendar = new GregorianCalendar(1970, 1, 1);
                calendar.setTime(contactHolder.lastSyncDate);

                DateFormat dateFormat;

                // A time of exactly midnight is treated as date-only. Example: 00:00 uses the date
                // format, while 14:30 uses the date-time format.
                if ((calendar.get(Calendar.HOUR_OF_DAY) == 0) && (calendar.get(Calendar.MINUTE) == 0)) {
                    dateFormat = LocaleUtils.getDateFormat(0);
                } else {
                    dateFormat = LocaleUtils.getDateTimeFormat(0);
                }

                str.append("<br>").append(LocaleUtils.getString("Resources/LocaleInfo", "Follow_up_date:")).append(" <b>").append(dateFormat.format(contactHolder.lastSyncDate)).append("</b>");
            }

            str.append("</p></html>");

            followUpLabel.setText(str.toString());
        }
    }

    /**
     * Builds the File and Tools menus and the main toolbar, then hands both to the parent window
     * in list order. The menu bar order is File, two menus from mainPanel's EditActions, Tools,
     * attachments, the window menu and Help. mainPanel must already exist. The emailButton,
     * forwardButton, linksButton and followUpButton fields are created here, so setActionsEnabled
     * works only afterwards.
     */
    final void buildMenusAndToolbars() {
        AppMenu panelGroup;

        panelGroup = new AppMenu();
        menuGroup = new AppMenu();

        saveNewButton = new AppMenuItem();
        saveCloseButton = new AppMenuItem();
        saveButton = new AppMenuItem();
        closeButton = new AppMenuItem();
        deleteButton = new AppMenuItem();
        printButton = new AppMenuItem();
        previewButton = new AppMenuItem();
        exportButton = new AppMenuItem();

        panelGroup.add(saveCloseButton);
        panelGroup.add(saveNewButton);
        panelGroup.add(saveButton);

        panelGroup.add(new MenuSeparator());
        panelGroup.add(exportButton);
        panelGroup.add(new MenuSeparator());
        panelGroup.add(deleteButton);
        panelGroup.add(new MenuSeparator());
        panelGroup.add(previewButton);
        panelGroup.add(printButton);
        panelGroup.add(new MenuSeparator());
        panelGroup.add(closeButton);

        ArrayList<ModuleActionComponentData> menuActions = new ArrayList<ModuleActionComponentData>();
        menuActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, panelGroup));

        // These items send their commands to this class; the command strings match the branches in
        // actionPerformed.
        emailButton = new AppMenuItem(AppAction.create("Resources/Contact/LocaleInfo", "Send_E-mail...", "SendEmailAction", this));
        forwardButton = new AppMenuItem(AppAction.create("Resources/Contact/LocaleInfo", "Forward_VCard...", "ForwardVCardAction", this));
        linksButton = new AppMenuItem(AppAction.create("Resources/Contact/LocaleInfo", "AddRemoveContactFromGroup", "LinksAction", this));
        // Uses the same FollowUpAction command as the toolbar follow-up button, so both reach
        // onFollowUp.
        followUpButton = new AppMenuItem(AppAction.create("Resources/LocaleInfo", "Follow_Up", "Follow_Up...", "FollowUpAction", this), true);

        menuGroup.add(emailButton);
        menuGroup.add(forwardButton);
        menuGroup.add(new MenuSeparator());
        menuGroup.add(linksButton);
        menuGroup.add(followUpButton);
        menuGroup.add(new MenuSeparator());

        panelGroup.setText(mainBundle.getString("File"));
        panelGroup.setMnemonic(LocaleUtils.getMnemonic("FileMenuAction", ".MNEMONIC"));

        menuGroup.setText(contactBundle.getString("Tools"));

        // The same saveClose, deleteAction and printAction objects are later given to the toolbar
        // buttons, so each menu item and its toolbar button share one action.
        AppAction saveClose = AppAction.create("Resources/MainPackage/LocaleInfo", "SaveCloseAction", "SaveCloseAction", "SaveCloseAction", this, true, false, false);
        AppAction deleteAction = AppAction.create("Resources/MainPackage/LocaleInfo", "Delete...", "Delete...", "DeleteAction", this, true, false, false);
        AppAction printPreview = AppAction.create("Resources/MainPackage/LocaleInfo", "Print_Preview...", "PrintPreviewAction", this);
        AppAction printAction = AppAction.create("Resources/MainPackage/LocaleInfo", "Print...", "Print...", "PrintAction", this, true, false, false);

        saveButton.setAction(AppAction.create("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", this));
        saveCloseButton.setAction(saveClose);
        deleteButton.setAction(deleteAction);
        previewButton.setAction(printPreview);
        printButton.setAction(printAction);
        closeButton.setAction(AppAction.create("Resources/MainPackage/LocaleInfo", "Close", "CloseAction", this));

        saveCloseButton.setIconName("SaveClose");
        saveButton.setIconName("empty16");
        deleteButton.setIconName("Delete");
        printButton.setIconName("Print");
        previewButton.setIconName("empty16");
        closeButton.setIconName("empty16");

        saveNewButton.setAction(AppAction.create("Resources/Contact/LocaleInfo", "Save_and_New", "SaveAndNewAction", this));
        exportButton.setAction(AppAction.create("Resources/Contact/LocaleInfo", "Export_vCard_file...", "ExportVCardAction", this));
        saveNewButton.setIconName("empty16");
        exportButton.setIconName("empty16");

        EditActions toolBar = mainPanel.getEditActions();
        menuActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, toolBar.getMenu()));
        menuActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, toolBar.buildMenu(false, true, !SystemUtils.isMacOS(), true)));
        menuActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, menuGroup));

        // A tableRef of 1 (the constructor's rowIndex) leaves out the attachment menu. The same
        // test below leaves out the attach, category and follow-up toolbar buttons, and their
        // fields then stay null.
        if (contactInfo.tableRef != 1 && attachments != null) {
            menuActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, attachments.getMenu()));
        }

        // A window menu is added only when the parent implements WindowMenuProvider and returns a
        // menu.
        if (parentInterface instanceof WindowMenuProvider) {
            WindowMenuInterface pop2 = ((WindowMenuProvider) parentInterface).createWindowMenu(application.getMenuBuilder(), false, false);
            if (pop2 != null) {
                menuActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, pop2.getWindowMenu()));
            }
        }

        menuActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, application.getMenuBuilder().getHelpMenu()));
        parentInterface.setMenuItems(menuActions.toArray(new ModuleActionComponentData[menuActions.size()]));

        ArrayList<ModuleActionComponentData> toolbarActions = new ArrayList<ModuleActionComponentData>();
        saveToolbarButton = new ToolbarButton();
        printToolbarButton = new ToolbarButton();
        deleteToolbarButton = new ToolbarButton();

        saveToolbarButton.setAction(saveClose);
        ((IconButton) saveToolbarButton).setIconName("SaveClose");

        // The delete and print buttons show only their icons. Save-and-close keeps its text.
        deleteToolbarButton.putClientProperty("hideActionText", Boolean.TRUE);
        deleteToolbarButton.setAction(deleteAction);
        ((IconButton) deleteToolbarButton).setIconName("Delete");

        printToolbarButton.putClientProperty("hideActionText", Boolean.TRUE);
        printToolbarButton.setAction(printAction);
        ((IconButton) printToolbarButton).setIconName("Print");

        toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, saveToolbarButton));
        toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, printToolbarButton));
        toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, deleteToolbarButton));
        toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));

        // The list from getToolbarComponents is cast through a raw List to a list of JComponent,
        // so its element type is not checked here.
        for (JComponent component : (List<JComponent>) (List) toolBar.getToolbarComponents(true, false)) {
            toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, component));
        }

        if (contactInfo.tableRef != 1) {
            toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));

            attachToolbarButton = new ToolbarButton();
            attachToolbarButton.putClientProperty("hideActionText", Boolean.TRUE);
            // The attach action sends its command to the attachment table, not to this class.
            attachToolbarButton.setAction(AppAction.create("Resources/LocaleInfo", "Attach", "Attach", "AttachAction", attachments));
            attachToolbarButton.setIconName("Messenger/Attach");

            toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, attachToolbarButton));

            // In read-only mode the attach button is added but disabled.
            if (readOnly) {
                attachToolbarButton.setEnabled(false);
            }

            toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));

            // The CategoryTypeAction prefix given here matches the startsWith test in
            // actionPerformed. That branch strips the prefix and passes the rest to
            // onCategoryTypeChanged.
            categoryButton = new shared.CategoryToolbarButton(
                    AppAction.create("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction", this),
                    "CategoryTypeAction", this, application, CategoryData.ViewType.CONTACT);

            toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, categoryButton));

            followUpToolbarButton = new ToolbarButton();
            followUpToolbarButton.setAction(AppAction.create("Resources/LocaleInfo", "Follow_Up", "Follow_Up...", "FollowUpAction", this));
            followUpToolbarButton.setIconName("Messenger/FollowUp");
            toolbarActions.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, followUpToolbarButton));
        }

        parentInterface.setToolbarItems(toolbarActions.toArray(new ModuleActionComponentData[toolbarActions.size()]));
    }

    public void setCloseCallback(Runnable callback) {
        closeCallback = callback;
    }

    /**
     * getLocalId and getPrimaryKey both return the record code, which is 0 until the contact is
     * stored.
     */
    public int getLocalId() {
        return contactInfo.code;
    }

    public int getPrimaryKey() {
        return contactInfo.code;
    }

    /**
     * The user code is the constructor's rowId.
     */
    public int getUserCode() {
        return contactInfo.userCode;
    }

    /**
     * Pushes the record into the panels: mainPanel loads itself, and the category row is shown
     * only when categoryLinks is non-empty.
     */
    final void refreshPanels() {
        mainPanel.loadFromContact();

        categoryPanel.setVisible(contactInfo.categoryLinks != null && contactInfo.categoryLinks.length() > 0);

        categoryLink.setText(contactInfo.categoryLinks);
        categoryLink.setIcon(CategoryData.getIcon(CategoryData.getCagoriesFromString(application.
                getUserPreferenceData().getCategoryData(CategoryData.ViewType.CONTACT),
                contactInfo.categoryLinks, false), 60, 16));

        // A mailingAddressType of 1, 2 or 3 flags the home, business or other panel in turn. A
        // value of 0 flags none.
        homePanel.setMailingAddress(contactInfo.mailingAddressType == 1);
        businessPanel.setMailingAddress(contactInfo.mailingAddressType == 2);
        otherPanel.setMailingAddress(contactInfo.mailingAddressType == 3);
    }

    /**
     * Side effects: this writes the current categories, custom field values and mailing address
     * type back into contactInfo and marks them dirty. Because isModified calls it, checking for
     * changes also updates the record.
     */
    private int countChanges() {
        // The counts from the five tab panels are added first. The category, custom-field and
        // mailing-address checks below then add to that total.
        int changeCount = mainPanel.saveToContact()
                + homePanel.saveChanges()
                + businessPanel.getChangeCount()
                + personalPanel.applyChanges()
                + otherPanel.saveChanges();

        // While the category row is hidden the new value is "". Example: with newContact true, a
        // null categoryLinks and a hidden row, "" differs from null, so the field becomes "" and
        // is marked dirty, but the count does not go up.
        String newCategories = "";
        if (categoryPanel.isVisible()) {
            newCategories = categoryLink.getText();
        }

        if (!newCategories.equals(contactInfo.categoryLinks)) {
            contactInfo.categoryLinks = newCategories;
            contactInfo.setFieldDirty("CategoryLinks", true);

            if (!newContact || newCategories.length() > 0) {
                changeCount++;
            }
        }

        if (customFields != null) {
            // getValues is read before isChanged, but the values are stored and counted only when
            // isChanged is true.
            String cfields = customFields.getValues();

            if (customFields.isChanged()) {
                contactInfo.setFieldDirty("CustomFieldValues", true);
                contactInfo.customFieldValues = cfields;

                changeCount++;
            }
        }

        // The business panel wins over the others, and the other panel wins over the home panel.
        // If both other and business are flagged, the result is 2. If none is flagged, it is 0.
        int addrType = 0;

        if (otherPanel.isMailingAddress()) {
            addrType = 3;
        } else if (homePanel.isMailingAddress()) {
            addrType = 1;
        }

        if (businessPanel.isMailingAddress()) {
            addrType = 2;
        }

        if (contactInfo.mailingAddressType != addrType) {
            contactInfo.mailingAddressType = addrType;
            contactInfo.setFieldDirty("MailingAddressType", true);

            // With newContact true, a new mailing address type is still stored and marked dirty
            // but is not counted.
            if (!newContact) {
                changeCount++;
            }
        }

        return changeCount;
    }

    /**
     * Passes the date and flag to the other-details panel's applyBirthday.
     */
    void setDateField(boolean event, Date date) {
        otherPanel.applyBirthday(event, date);
    }

    /**
     * Builds the panel's components and layout.
     */
    final void initComponents() {

        // Builds a stack above the tab pane: the category row, a note box for the category area,
        // and the follow-up banner with its edit button at the line end. The tabs themselves are
        // not added here.
        centerPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        northPanel = new JPanel();
        categoryPanel = new ContainerPanel();
        categoryPrefixLabel = new AppLabel();
        categoryLink = new LinkButton();
        categoryBoxPanel = new ContainerPanel(true);
        categoryNoteLabel = new AppLabel();
        followUpPanel = new ContainerPanel(true);
        followUpLabel = new JLabel();
        followUpEditButton = new IconButton();

        setLayout(new BorderLayout());

        centerPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        centerPanel.setLayout(new BorderLayout());

        tabbedPane.addChangeListener(new TabChangeListener(this));

        centerPanel.add(tabbedPane, BorderLayout.CENTER);

        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

        categoryPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 3, 0));
        categoryPanel.setLayout(new BorderLayout(10, 0));

        categoryPrefixLabel.setForeground(Color.gray);
        categoryPanel.add(categoryPrefixLabel, BorderLayout.WEST);

        categoryLink.setForeground(Color.blue);
        categoryLink.setHorizontalAlignment(SwingConstants.LEADING);
        categoryPanel.add(categoryLink, BorderLayout.CENTER);

        northPanel.add(categoryPanel);

        // The category note box and the follow-up banner use the same pale yellow background and
        // grey line border.
        categoryBoxPanel.setBackground(new Color(255, 255, 204));
        categoryBoxPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        categoryBoxPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        categoryBoxPanel.add(categoryNoteLabel);

        northPanel.add(categoryBoxPanel);

        followUpPanel.setBackground(new Color(255, 255, 204));
        followUpPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        followUpPanel.setLayout(new BorderLayout());
        followUpPanel.add(followUpLabel, BorderLayout.CENTER);
        followUpPanel.add(followUpEditButton, BorderLayout.LINE_END);

        northPanel.add(followUpPanel);

        centerPanel.add(northPanel, BorderLayout.PAGE_START);

        add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * The edit menu and edit toolbar are enabled only while the first tab is selected. An index of
     * -1, when no tab is selected, disables them. The null check lets tab changes happen while the
     * panels are still being built.
     */
    void onTabChanged(ChangeEvent e) {
        if (mainPanel != null) {
            int index = tabbedPane.getSelectedIndex();

            mainPanel.getEditActions().setMenuEnabled(index == 0);
            mainPanel.getEditActions().setToolbarEnabled(index == 0);
        }
    }

    /**
     * The current category text, or "" when the row is hidden, is passed as a one-element array.
     * ValidationTask receives the dialog's result.
     */
    private void onCategoryAction(ActionEvent e) {
        String cat = "";
        if (categoryPanel.isVisible()) {
            cat = categoryLink.getText();
        }

        model.NameBuilder categoryTree = new model.NameBuilder(parentFrame, false, CategoryData.ViewType.CONTACT, new String[]{cat}, application);

        ValidationTask callback = new ValidationTask(this, categoryTree);
        categoryTree.showDialog(application.getDesktopExtensions().getGlassPaneParent(this), callback, false);
    }

    /**
     * Adds the chosen category to the current text and applies it through field 33, so the row
     * becomes visible when the result is non-empty.
     */
    private void onCategoryTypeChanged(String field) {
        String categories = "";
        if (categoryPanel.isVisible()) {
            categories = categoryLink.getText();
        }

        applyFieldValue(33, model.NameBuilder.addCategory(categories, field));
    }

    /**
     * countChanges runs first on every call, even when dirty is already set, so the record is
     * updated each time. A true result also sets dirty.
     */
    @Override
    public boolean isModified(int check) {
        int changeCount = countChanges();
        if (dirty || changeCount > 0 || attachments.isModified()) {
            dirty = true;
        } else {
            return false;
        }

        return true;
    }

    /**
     * When event is true, the panel is writable and there are changes, a save prompt is shown with
     * ContactActionHandler as its handler, and false is returned to keep the window open. When
     * event is false, every pluggable panel is still asked but none can stop the close. The
     * clean-up steps at the end run only when the close goes ahead.
     */
    @Override
    public boolean componentClosing(boolean event) {
        if (event && !readOnly && isModified(0)) {
            DialogUtils.showPrompt(this, mainBundle.getString("You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
                    mainBundle.getString("Info"), 20, 3, 2, new ContactActionHandler(this), true);
            return false;
        }

        for (int c = 0; c < pluggablePanels.length; c++) {
            if (pluggablePanels[c] != null && !pluggablePanels[c].componentClosing(event) && event) {
                return false;
            }
        }

        if (nextPanel != null) {
            nextPanel.clearActivities();
            nextPanel.releaseMenuItems();
        }

        attachments.update();
        mainPanel.saveAttachmentsLayout();
        mainPanel.getEditActions().dispose();

        return true;
    }

    @Override
    public void componentShown() {
        // saveToolbarButton is created in buildMenusAndToolbars, so that method must run before
        // the panel is shown or a null default button is set.
        application.getDesktopExtensions().getGlassPaneParent(this).setDefaultButton(saveToolbarButton);

        // nameField must exist by the time the panel is shown.
        mainPanel.nameField.requestFocusInWindow();
    }

    /**
     * Saves with mode 1, the same as save-and-close, and returns true whether or not the save got
     * past validation.
     */
    @Override
    public boolean doOk(boolean thro) {
        save(1);
        return true;
    }

    /**
     * Each command is dispatched to its handler, and commands that match no branch are ignored.
     * CategoryTypeAction is the only command matched by prefix, because the category name follows
     * it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String str = e.getActionCommand();

        if (str == "SaveAction") {
            onSave(e);
        } else if (str == "SaveCloseAction") {
            onSaveClose(e);
        } else if (str == "SaveAndNewAction") {
            onSaveAndNew(e);
        } else if (str == "ExportVCardAction") {
            onExportVCard(e);
        } else if (str == "DeleteAction") {
            onDelete(e);
        } else if (str == "PrintAction") {
            printContact(false);
        } else if (str == "PrintPreviewAction") {
            printContact(true);
        } else if (str == "CloseAction") {
            parentInterface.doClose(true);
        } else if (str == "ForwardVCardAction") {
            onForwardVCard(e);
        } else if (str == "CategoryAction") {
            onCategoryAction(e);
        } else if (str.startsWith("CategoryTypeAction")) {
            onCategoryTypeChanged(str.substring("CategoryTypeAction".length()));
        } else if (str == "FollowUpAction") {
            onFollowUp(e);
        } else if (str == "LinksAction") {
            onLinks(e);
        } else if (str == "SendEmailAction") {
            onSendEmail(e);
        }
    }

    /**
     * Does nothing without contactLink. Recipients are added in the order BEMAIL, EMAIL, HEMAIL,
     * each only when toEmailInfo returns one, and all with recipient type 5. sendMail is called
     * even when the list is empty.
     */
    private void onSendEmail(ActionEvent e) {
        if (contactLink == null) {
            return;
        }

        ContactInfoDetails cinfo = buildContactRecord(contactLink.getNameDisplayMode());

        ArrayList<MessageRecipientData> recipients = new ArrayList<MessageRecipientData>();
        EmailInfoData email;

        if ((email = cinfo.toEmailInfo(ContactInfoNodeType.BEMAIL, contactLink.getNameDisplayMode())) != null) {
            recipients.add(new MessageRecipientData(5, email));
        }

        if ((email = cinfo.toEmailInfo(ContactInfoNodeType.EMAIL, contactLink.getNameDisplayMode())) != null) {
            recipients.add(new MessageRecipientData(5, email));
        }

        if ((email = cinfo.toEmailInfo(ContactInfoNodeType.HEMAIL, contactLink.getNameDisplayMode())) != null) {
            recipients.add(new MessageRecipientData(5, email));
        }

        application.getBrowserInterface().sendMail(recipients, "", "", null, true, false);
    }

    /**
     * Like the other contactLink actions, this builds a ContactInfoDetails from the current
     * objects and does nothing when contactLink is null.
     */
    private void onLinks(ActionEvent e) {
        if (contactLink == null) {
            return;
        }

        ContactInfoDetails cinfo = buildContactRecord(contactLink.getNameDisplayMode());
        contactLink.showLinks(cinfo, parentFrame, application.getDesktopExtensions().getGlassPaneParent(this));
    }

    /**
     * When newContact is true, the follow-up dialog is built here from the holder's status, date
     * and notes, with the record code passed twice. LinkRefreshTask handles the result. Otherwise
     * contactLink shows its own follow-up editor.
     */
    private void onFollowUp(ActionEvent e) {
        if (contactLink == null) {
            return;
        }

        ContactInfoDetails cinfo = buildContactRecord(contactLink.getNameDisplayMode());
        shared.ContactFollowUpDialog followUpEditor;

        if (newContact) {
            followUpEditor = new shared.ContactFollowUpDialog(DialogUtils.getFrameForComponent(this), false, cinfo.getCode(), 0,
                    cinfo.getCode(), cinfo.getUserCode(), cinfo.toString(), application);
            followUpEditor.setFollowUp(contactHolder.status, contactHolder.lastSyncDate, contactHolder.notes, followUpHolder);

            LinkRefreshTask linkRun = new LinkRefreshTask(this, followUpEditor);
            followUpEditor.showDialog(application.getDesktopExtensions().getGlassPaneParent(this), linkRun, false);
        } else {
            contactLink.showFollowUp(cinfo, parentFrame, application.getDesktopExtensions().getGlassPaneParent(this));
        }
    }

    /**
     * Hands the current contact to contactLink to forward as a vCard.
     */
    private void onForwardVCard(ActionEvent e) {
        if (contactLink == null) {
            return;
        }

        ContactInfoDetails cinfo = buildContactRecord(contactLink.getNameDisplayMode());
        contactLink.forwardVCard(cinfo, parentFrame, application.getDesktopExtensions().getGlassPaneParent(this));
    }

    /**
     * Hands the current contact to contactLink to save as a vCard file.
     */
    private void onExportVCard(ActionEvent e) {
        if (contactLink == null) {
            return;
        }

        ContactInfoDetails cinfo = buildContactRecord(contactLink.getNameDisplayMode());
        contactLink.saveVCard(cinfo, parentFrame);
    }

    private void printContact(boolean preview) {
        // The wait cursor is reset before the print dialog opens, so it covers only the building
        // of the two print panels.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Two print panels are built from the record's user code, code and record type. The code
        // is passed both as an int and as a string, and only the second panel receives
        // contactPath.
        PluggablePanelInterface[] ppanels = new PluggablePanelInterface[2];
        PreferenceProperties ps = storeContext.getUserProperties(StoreType.LOCALSTORE);

        app.contact.print.ContactPrintPanel contactDetails = new app.contact.print.ContactPrintPanel(
                globalPool, application, ps, contactInfo.userCode, null, 0, contactInfo.code, Integer.toString(contactInfo.code), storeContext.phoneFormat, contactInfo.recordType, true, false);

        app.contact.print.ContactDetailPrintPanel contactLinks = new app.contact.print.ContactDetailPrintPanel(
                globalPool, application, ps, contactInfo.userCode, null, contactPath, 0, contactInfo.code, Integer.toString(contactInfo.code), storeContext.phoneFormat, contactInfo.recordType, true, true);

        ppanels[0] = contactDetails;
        ppanels[1] = contactLinks;
        setCursor(null);
        application.showPrintDialog(DialogUtils.getFrameForComponent(this), ppanels, preview, null);
    }

    /**
     * The three save commands map to modes 0 (save), 1 (save and close) and 3 (save and new).
     */
    private void onSave(ActionEvent e) {
        save(0);
    }

    private void onSaveClose(ActionEvent e) {
        save(1);
    }

    private void onSaveAndNew(ActionEvent e) {
        save(3);
    }

    /**
     * In read-only mode the window closes without saving, whatever the mode. With no changes, mode
     * 1 closes, mode 3 closes and opens a blank contact window with the same record type and
     * categories, and mode 0 does nothing. The isModified call also writes the panel edits into
     * the record through countChanges.
     */
    public void save(int mode) {
        if (readOnly) {
            parentInterface.doClose(false);
            return;
        }

        if (!isModified(0)) {
            if (mode == 1) {
                parentInterface.doClose(false);
            } else if (mode == 3) {
                parentInterface.doClose(false);

                if (contactLink != null) {
                    contactLink.openContactWindow(null, contactInfo.recordType, contactInfo.categoryLinks, false, true);
                }
            }
            return;
        }

        validateAndSave(mode, false);
    }

    /**
     * Tabs are checked in the order main, home, business, personal, other, then each pluggable
     * panel. The first failure selects that tab and stops the save.
     */
    void validateAndSave(int mode, boolean t) {
        if (!mainPanel.validateEmails()) {
            tabbedPane.setSelectedComponent(mainPanel);
            return;
        }

        if (!homePanel.isReady()) {
            tabbedPane.setSelectedComponent(homePanel);
            return;
        }

        if (!businessPanel.validateFields()) {
            tabbedPane.setSelectedComponent(businessPanel);
            return;
        }

        if (!personalPanel.isReady()) {
            tabbedPane.setSelectedComponent(personalPanel);
            return;
        }

        if (!otherPanel.validateBirthday()) {
            tabbedPane.setSelectedComponent(otherPanel);
            return;
        }

        for (int c = 0; c < pluggablePanels.length; c++) {
            if (pluggablePanels[c] != null && !pluggablePanels[c].doOk(false)) {
                tabbedPane.setSelectedComponent(pluggablePanels[c].getPanel());
                return;
            }
        }

        // The creating user code is set before the name check below, so it stays set even when
        // that check stops the save.
        contactInfo.createdUserCode = globalPool.getUserIDCode();

        // When both the display name and the company are empty, the save stops silently with no
        // message and no handler call.
        if (contactInfo.displayName.length() == 0 && contactInfo.company.length() == 0) {
            return;
        }

        // The chosen mode goes to ContactActionHandler together with the option value 100.
        new ContactActionHandler(this).optionSelected(mode, 100);
    }

    /**
     * Sends the contact to contactLink for deletion with an empty group-link array and the
     * record's user code, then closes the window without checking the outcome.
     */
    private void onDelete(ActionEvent e) {
        if (contactLink == null) {
            return;
        }

        ContactInfoDetails[] arr = new ContactInfoDetails[1];
        arr[0] = buildContactRecord(contactLink.getNameDisplayMode());

        contactLink.deleteContacts(arr, new ContactGroupLink[0], contactInfo.userCode);
        parentInterface.doClose(false);
    }

    /**
     * Wraps the live record, the business, other and home Address objects (in that order), the
     * holder's follow-up status and the store's phone format.
     */
    final ContactInfoDetails buildContactRecord(int nameDisplayMode) {
        return new ContactInfoDetails(this.contactInfo, contactDetails, contactMeta, contactNotes,
                contactHolder.status, storeContext.phoneFormat, nameDisplayMode);
    }

    /**
     * The window title comes from mainPanel. updateTitle pushes it to the parent window.
     */
    @Override
    public String getTitle() {
        return mainPanel.getWindowTitle();
    }

    void updateTitle() {
        parentInterface.setTitle(getTitle());
    }

    /**
     * SMALL gives the 16-pixel address book icon, and every other icon type gives the 24-pixel
     * one.
     */
    @Override
    public ImageIcon getIcon(IconType iconType) {
        if (iconType == IconType.SMALL) {
            return new ImageIcon(getClass().getResource("/Icons/AddressBook16.png"));
        } else {
            return new ImageIcon(getClass().getResource("/Icons/AddressBook24.png"));
        }
    }
}
