package app.contact;

import app.contact.panel.ContactOptionsPanel;
import app.contact.panel.ContactSharingPanel;
import app.contact.print.ContactDetailPrintPanel;
import app.contact.print.ContactPrintPanel;
import app.contact.print.ContactTablePrintPanel;
import app.contacts.ContactDataQuery;

import com.uvc.ClientContext;
import com.uvc.WaitSignal;
import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.data.EmailInfoData;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.module.ModuleItemInterface;
import com.uvc.module.ModuleUILinkInterface;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.module.PluggableModulePanelInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.services.WindowInterface;
import com.uvc.gui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.CheckMenuItem;
import com.uvc.ui.ContactPopupMenu;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.DialogFileChooser;
import com.uvc.ui.FieldLabel;
import com.uvc.ui.ListComboModel;
import com.uvc.ui.MenuGroup;
import com.uvc.ui.MenuSeparator;
import com.uvc.ui.OptionPane;
import com.uvc.ui.RadioMenuItem;
import com.uvc.ui.SearchField;
import com.uvc.ui.SeparatorLine;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.ThemeUtils;
import com.uvc.ui.ToggleButtonBase;
import com.uvc.ui.ToggleToolbarButton;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.ToolbarButtonBase;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.dialog.BaseDialog;
import com.uvc.ui.dialog.DialogType;
import com.uvc.ui.icon.IconLoader;
import com.uvc.ui.image.ImageScaler;
import com.uvc.ui.image.WindowRegistry;
import com.uvc.ui.render.ListCellRendererBase;
import com.uvc.ui.button.IconButton;
import com.uvc.ui.widgets.IconButtonStyle;
import com.uvc.ui.widgets.SearchToolbar;
import com.uvc.utils.FileUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;

import common.ui.ExtensionFileFilter;
import common.ui.UserSelectionButton;

import groups.GroupSharingPanel;

import resources.ResourceLoader;

import shared.CategoryItem;
import shared.CategoryRenderer;
import shared.CategoryToolbarButton;
import shared.CollapsiblePanel;
import shared.ContactBookConfig;
import model.ContactEntry;
import model.ContactFieldLink;
import shared.ContactFollowUpDialog;
import model.ContactGroupLink;
import shared.ContactSearchDialog;
import model.NameBuilder;
import shared.SearchLayout;
import shared.SearchSaveDialog;
import shared.SearchView;
import shared.SearchViewPanel;
import shared.SearchViewType;
import shared.UserAccess;
import shared.mail.MailAttachment;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

/**
 * One object plays several roles for the host: the module, its panel, the provider of its menus
 * and toolbar, the handler of its items (registered in initialize) and the user list source for
 * UserSelectionButton. getModulePanel and getModuleActionComponentsInterface return this object,
 * but getPanel and getPanelListener return mainPanel rather than this panel, so the host lays out
 * and listens to the main panel.
 */
public final class ContactModulePanel extends JPanel
        implements ModuleActionComponentsInterface, ModuleItemInterface, PluggableModuleInterface, PluggableModulePanelInterface, ActionListener,
        UserSelectionButton.UserListSource {

    /**
     * Tracks the open contact detail windows under the name "ContactFramePos". initialize passes
     * it the local preferences, findContactWindow searches it so that an open window is reused,
     * applyComponentOrientation forwards orientation changes to it, and cleanup closes each window
     * it holds.
     */
    private WindowRegistry windowRegistry;
    ClientContext moduleContext;
    ContactBookConfig userPreferenceData;
    private ImageIcon addressBookIcon1;
    private ImageIcon addressBookIcon2;
    private ImageIcon addressBookIcon3;
    private ImageIcon addressBookIcon4;
    private ImageIcon addressBookIcon5;
    private ImageIcon addressBookIcon6;
    private ImageIcon warnIcon;
    GlobalPoolInterface globalPool;
    /**
     * The logged-in user's code, read from globalPool in initialize. Unlike currentUser it does
     * not change when another address book is picked, so comparing the two tells the user's own
     * book from a shared one, as isUserReadOnly and isCurrentUserAccessible do.
     */
    private int currentUserCode;
    /**
     * Owner of the address book now shown. setCurrentUser replaces it, and most cache updates
     * below only touch the caches and the list when the changed contact's user code equals this
     * user's code.
     */
    UserInfoData currentUser;
    ContactBrowserPanel contactListPanel;
    private ContactMainPanel mainPanel;
    private PreferenceProperties localPreferences;
    private PreferenceProperties remotePreferences;
    /**
     * Created in initialize, so every method that uses it (updatePreferences, applyContactChange,
     * removeContact, refreshCache, updateActiveUsers and others) needs initialize to have run
     * first.
     */
    private ContactDataCache contactDataManager;
    /**
     * accessibleUserListLock guards accessibleUserList and the lists built in loadContactLists.
     * contactCacheLock guards cachedContacts and cachedContactNodes. userInfoLock guards
     * userInfoArray. Setting a cache to null under its lock forces the next getter to reload it.
     */
    private final Object accessibleUserListLock = new Object();
    /**
     * Built by loadContactLists with My Address Book first and the shared books after it in sorted
     * order. It stays null until the first getAccessibleUserList call, and each rebuild publishes
     * a new list rather than changing the old one.
     */
    private List accessibleUserList;
    private final Object contactCacheLock = new Object();
    /**
     * Rewritten by updateActiveUsers under userInfoLock with the users just reported as shown. It
     * starts as an empty array rather than null.
     */
    private UserInfoData userInfoArray[] = new UserInfoData[0];
    private final Object userInfoLock = new Object();
    /**
     * The shown user's ContactInfoDetails. Null means stale: the next getCachedContacts call
     * refills it through loadContacts. applyContactChange and removeContact set it to null when
     * the change concerns the shown user.
     */
    private ArrayList cachedContacts;
    /**
     * ContactGroupLink entries of the shown user, filled together with cachedContacts by
     * loadContacts. updateCategory and removeContactLink set it to null for the shown user, and
     * the next getCachedContactNodes call then reloads both caches.
     */
    private ArrayList cachedContactNodes;
    /**
     * Contact categories from the user preferences. It stays null until loadContactLists runs, and
     * refreshCategoryLists reads its length, so that method needs loadContactLists first.
     */
    private CategoryData categoryData[];
    /**
     * Saved contact search views, shown in savedSearchCombo after the Default entry, so combo
     * index i stands for savedSearchViews[i-1].
     */
    private SearchView savedSearchViews[] = new SearchView[0];
    /**
     * Codes of contacts the shown user added through applyContactChange with its flag set. The set
     * also serves as the monitor in setContactsDirty.
     */
    final HashSet pendingContactCodes = new HashSet();
    final HashSet dirtyContactCodes = new HashSet();
    /**
     * Set by refreshScreen when a reload is asked for while the panel is hidden. setContactVisible
     * runs the deferred reload when the panel is shown again, and reloadContacts clears the flag.
     */
    private boolean needsRefresh;
    /**
     * Starts true so the first load counts as a change. It is set again whenever a group contact
     * is added, removed or changes its group status, or when a user's cache entry is dropped by
     * refreshCache, refreshScreen or reconnectNotify.
     */
    boolean contactsChanged = true;
    private JPanel detailPanel;
    /**
     * Index 0 to 4 into the Display and Sort Name By radio items, which send
     * NameDisplayMode1Action to NameDisplayMode5Action. initialize lowers a stored value above 4
     * to 4, and showPopupMenu and updateUIMainMenu select the radio item at this index.
     */
    int nameDisplayMode;
    /**
     * Grouping mode 0 to 4, taken from GroupByAction1 to GroupByAction5 minus one.
     * setGroupByAndSort turns any value outside 0 to 4 into 0.
     */
    private int groupByMode;
    /**
     * Sort order of the groups: 0 for ascending and 1 for descending, as onSortOrderAction sets
     * it. updateGroupByMenu adds it to the index of the ascending item to find the radio item to
     * select.
     */
    private int groupSortOrder;
    /**
     * Holds the selection of viewCombo, which lists Personal/Business entries and group contacts.
     */
    int selectedViewIndex;
    /**
     * Selection of categoryCombo. Index 0 is All and index i is categoryData[i-1];
     * refreshCategoryLists resets it to 0 when the categories shrink below it.
     */
    int selectedCategoryIndex;
    /**
     * Selection of savedSearchCombo, kept across combo reloads. 0 is Default, 1 to n are the saved
     * views, and the separator and the last entry are never stored here.
     */
    private int selectedSavedSearchIndex;
    /**
     * Set while code refills or resets a combo, so that the combo action handlers in
     * actionPerformed and applySearchView ignore the events this fires. Every method that sets it
     * clears it again before it returns normally.
     */
    private boolean suppressActionEvents;
    SearchField searchField;
    /**
     * True while the advanced search area is expanded. setAdvancedSearch only acts when the value
     * changes, and refreshSearchText does nothing while it is true.
     */
    private boolean advancedSearchShown;
    /**
     * The quick search text last applied to the list. It is compared with the field's text to
     * decide whether the list needs reloading.
     */
    private String searchText;
    /**
     * Makes the next refreshSearchText or applySearchText treat the text as changed even when it
     * equals searchText. applySearchText sets it when FindAction clears the quick search.
     */
    private boolean searchTextDirty;
    /**
     * Search panel embedded in the advanced search area. setAdvancedSearch fills it with the
     * accessible users each time the area is opened.
     */
    private SearchPanel searchUserPanel;
    SearchLayout searchPanelLayout;
    /**
     * Holds the advanced search panel and the saved-search row. getSearchView returns its current
     * view, and applySearchView swaps the view it shows.
     */
    SearchViewPanel searchDialogPanel;
    /**
     * Restored when Default is chosen in savedSearchCombo. applySearchView compares the panel's
     * view with this instance by identity, so an equal copy does not count as the default.
     */
    private SearchView defaultSearchView;
    private SearchToolbar searchToolbar;
    private ToolbarButtonBase saveSearchButton;
    private StyledComboBox savedSearchCombo;
    /**
     * JVM-local flavor for drags inside the application. It is the first entry in
     * supportedFlavors.
     */
    static final DataFlavor contactDragFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "DragNode");
    /**
     * Created in the constructor from the "text/x-vcard" MIME type. It stays null if creating it
     * throws.
     */
    static DataFlavor vCardFlavor;
    static DataFlavor supportedFlavors[];
    /**
     * Written only through setContactsDirty, under the pendingContactCodes monitor.
     */
    boolean contactsDirty;
    /**
     * Built in the first-phase setupMainMenuItems call. updateUI and applyComponentOrientation
     * check it for null because they can run before that call.
     */
    private JPopupMenu popupMenu;
    private ActionMenuItem categoriesItem;
    private ActionMenuItem deleteMenuItem;
    private ActionMenuItem openMenuItem;
    private MenuGroup emailMenu;
    private MenuGroup callMenu;
    private ActionMenuItem followUpMenuItem;
    private ActionMenuItem historyMenuItem;
    private ActionMenuItem exportMenuItem;
    private ActionMenuItem forwardMenuItem;
    private MenuGroup groupByMenu;
    private ActionMenuItem linksMenuItem;
    private MenuGroup nameDisplayMenu;
    private ActionMenuItem newContactItem;
    private ActionMenuItem newGroupItem;
    private ActionMenuItem printMenuItem;
    private CheckMenuItem showAllItem;
    private MenuGroup webMenu;
    private MenuGroup moveMenu;
    private MenuGroup moveViewMenu;
    private MenuGroup copyMenu;
    private MenuGroup copyViewMenu;
    private MenuGroup addressBookMenu;
    private MenuGroup headersMenu;
    private MenuGroup sortByMenu;
    private MenuGroup groupByViewMenu;
    private MenuGroup nameDisplayViewMenu;
    private CheckMenuItem searchBarItem;
    private CheckMenuItem showDetailItem;
    private MenuGroup detailPaneLocationMenu;
    private CheckMenuItem rightItem;
    private CheckMenuItem bottomItem;
    private RadioMenuItem basicViewItem;
    private RadioMenuItem detailedViewItem;
    private CheckMenuItem showAllViewItem;
    private ToolbarButtonBase newToolbarButton;
    private ToolbarButtonBase openToolbarButton;
    private ToolbarButtonBase deleteToolbarButton;
    private ToolbarButtonBase forwardToolbarButton;
    private CategoryToolbarButton categoryToolbarButton;
    private ToolbarButtonBase followUpToolbarButton;
    private ToolbarButtonBase printToolbarButton;
    private ToggleButtonBase basicViewButton;
    private ToggleButtonBase detailedViewButton;
    ToggleButtonBase advancedSearchButton;
    ToggleButtonBase detailToggleButton;
    private FieldLabel viewLabel;
    private FieldLabel categoryLabel;
    StyledComboBox viewCombo;
    StyledComboBox categoryCombo;
    /**
     * User picker created in buildViewControls. setCurrentUser enables it only while the logged-in
     * user's own book is shown.
     */
    private JButton userSelectionButton;
    private JPanel basicPanel;
    private JPanel detailedPanel;
    private JPanel advancedSearchPanel;
    private JPanel cardPanel;
    private JPanel searchCardPanel;
    private JPanel topPanel;
    /**
     * Created once by getMyUserInfo and reused. updatePreferences changes its handle and full name
     * in place, so the list keeps the same entry object.
     */
    private UserInfoData myAddressBookUser;
    /**
     * Access entries of the last loadContactLists run for a gold user. While it is null,
     * getUserAccess asks userPreferenceData instead.
     */
    private UserAccess accessibleUsers[];
    /**
     * Comma-separated user codes last sent to the server by updateActiveUsers. It starts empty, so
     * the first non-empty list always differs and is sent.
     */
    private String activeUserList;
    /**
     * Unmodifiable map from fixed integer keys to contact node types, built once in the static
     * initializer and shared by all instances.
     */
    static Map iconByNodeType;

    static {
        // Capacity 15 holds the twelve entries below without resizing under the default load
        // factor. The map is wrapped with Collections.unmodifiableMap, so any attempt to change
        // the shared static map throws.
        Map map = new HashMap(15);
        map.put(Integer.valueOf(34), ContactInfoNodeData.ContactInfoNodeType.NOTES);
        map.put(Integer.valueOf(40), ContactInfoNodeData.ContactInfoNodeType.MPHONE);
        map.put(Integer.valueOf(41), ContactInfoNodeData.ContactInfoNodeType.HPHONE);
        map.put(Integer.valueOf(42), ContactInfoNodeData.ContactInfoNodeType.BPHONE);
        map.put(Integer.valueOf(46), ContactInfoNodeData.ContactInfoNodeType.EMAIL);
        map.put(Integer.valueOf(47), ContactInfoNodeData.ContactInfoNodeType.HEMAIL);
        map.put(Integer.valueOf(48), ContactInfoNodeData.ContactInfoNodeType.BEMAIL);
        map.put(Integer.valueOf(49), ContactInfoNodeData.ContactInfoNodeType.URL);
        map.put(Integer.valueOf(51), ContactInfoNodeData.ContactInfoNodeType.BURL);
        map.put(Integer.valueOf(43), ContactInfoNodeData.ContactInfoNodeType.MPAGER);
        map.put(Integer.valueOf(44), ContactInfoNodeData.ContactInfoNodeType.HFAX);
        map.put(Integer.valueOf(45), ContactInfoNodeData.ContactInfoNodeType.BFAX);
        iconByNodeType = Collections.unmodifiableMap(map);
    }

    /**
     * buildLayout runs first because later steps add components into detailedPanel and
     * advancedSearchPanel, which it creates. No preferences are read here; initialize reads them.
     * The main panel and the contact browser are built with this object as their owner, then the
     * saved-search row (label and combo), the column of search toolbar and Save button, and the
     * collapsible advanced search area that holds them.
     */
    public ContactModulePanel(Frame frame, GlobalPoolInterface globalpool, ClientContext clientcontext) {
        windowRegistry = new WindowRegistry("ContactFramePos");
        contactListPanel = null;
        categoryData = null;
        contactsDirty = false;
        myAddressBookUser = null;
        activeUserList = "";
        nameDisplayMode = 0;
        groupByMode = 0;
        groupSortOrder = 0;
        selectedViewIndex = 0;
        selectedCategoryIndex = 0;
        selectedSavedSearchIndex = 0;
        suppressActionEvents = false;
        advancedSearchShown = false;
        searchText = "";
        searchTextDirty = false;
        buildLayout();
        moduleContext = clientcontext;
        globalPool = globalpool;
        needsRefresh = false;
        mainPanel = new ContactMainPanel(frame, globalPool, this, moduleContext);
        try {
            vCardFlavor = new DataFlavor("text/x-vcard");
        }
        catch (Throwable throwable) {}
        // supportedFlavors is static but assigned on each construction, in the order drag node,
        // file list, vCard and plain string. vCardFlavor is placed as it stands, even when
        // creating it failed above.
        supportedFlavors = (new DataFlavor[]{
                contactDragFlavor, DataFlavor.javaFileListFlavor, vCardFlavor, DataFlavor.stringFlavor
        });
        contactListPanel = new ContactBrowserPanel(frame, globalPool, this, moduleContext);
        detailedPanel.add(contactListPanel);
        searchToolbar = new SearchToolbar(this);
        saveSearchButton = new ToolbarButtonBase();
        // The margin of the Save button differs by platform: 7 pixels on all sides on Mac OS, and
        // 1 pixel top and bottom with 7 pixels left and right elsewhere.
        if (!SystemUtils.isMacOS()) {
            saveSearchButton.setMargin(new Insets(1, 7, 1, 7));
        } else {
            saveSearchButton.setMargin(new Insets(7, 7, 7, 7));
        }
        saveSearchButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", this));
        saveSearchButton.setIconName("SaveSearch");
        ContainerPanel containerpanel = new ContainerPanel();
        // One column with 4-pixel vertical gaps stacks the search toolbar above the Save button.
        containerpanel.setLayout(new GridLayout(0, 1, 0, 4));
        containerpanel.add(searchToolbar);
        containerpanel.add(saveSearchButton);
        ContainerPanel containerpanel1 = new ContainerPanel();
        // The saved-searches label and combo stand side by side.
        containerpanel1.setLayout(new BoxLayout(containerpanel1, BoxLayout.X_AXIS));
        FieldLabel fieldlabel = new FieldLabel();
        fieldlabel.setLocalizedText("Resources/LocaleInfo", "Saved_Searches:");
        containerpanel1.add(fieldlabel);
        savedSearchCombo = new StyledComboBox();
        containerpanel1.add(Box.createHorizontalStrut(4));
        savedSearchCombo.setRenderer(new ListCellRendererBase());
        // Selections arrive in actionPerformed as SavedSearchAction, where the separator, the
        // Default entry and the last Customize entry are handled separately.
        savedSearchCombo.setActionCommand("SavedSearchAction");
        savedSearchCombo.addActionListener(this);
        savedSearchCombo.setMinWidth(150);
        savedSearchCombo.setMaxWidth(250);
        savedSearchCombo.setMaximumRowCount(30);
        containerpanel1.add(savedSearchCombo);
        searchPanelLayout = new SearchLayout(moduleContext, 0);
        // The default view is built with code 0, which showSaveSearchDialog checks to give an
        // unsaved view the localized new-view name.
        defaultSearchView = new SearchView(0, LocaleUtils.getString("Resources/LocaleInfo", "New_Search_View"), SearchViewType.CONTACT, null, 0, 1, true);
        searchUserPanel = new SearchPanel(moduleContext);
        // searchUserPanel, the saved-search row and the toolbar column are handed to
        // SearchViewPanel, which arranges them. The panel then goes at the top of
        // advancedSearchPanel.
        searchDialogPanel = new SearchViewPanel(defaultSearchView, searchUserPanel, containerpanel1, containerpanel, moduleContext);
        advancedSearchPanel.add(searchDialogPanel, BorderLayout.NORTH);
        searchDialogPanel.setMinimumSize(new Dimension(10, 10));
        searchDialogPanel.setPreferredSize(new Dimension(300, 160));
        ((CollapsiblePanel) topPanel).setup(searchCardPanel, new JPanel[]{
                advancedSearchPanel
        }, null, null);
        // The Enter key in the search panel is handled by EnterKeyListener, which is given this
        // panel.
        searchDialogPanel.getComponent().addKeyListener(new EnterKeyListener(this));
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (popupMenu != null) {
            SwingUtilities.updateComponentTreeUI(popupMenu);
        }
        if (windowRegistry != null) {
            windowRegistry.getWindows();
        }
        if (searchField != null) {
            searchField = searchField.recreate(this);
        }
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation componentOrientation) {
        super.applyComponentOrientation(componentOrientation);
        if (popupMenu != null) {
            popupMenu.applyComponentOrientation(componentOrientation);
        }
        windowRegistry.setOrientation(componentOrientation);
    }

    /**
     * Copies the handle and the first and last names from the preferences into the My Address Book
     * entry, joined with one space. It then reloads the contact list and resets
     * contactDataManager.
     */
    public void updatePreferences() {
        getMyUserInfo().setHandle(userPreferenceData.handle);
        getMyUserInfo().setFullName((new StringBuilder()).append(userPreferenceData.firstName).append(' ').append(userPreferenceData.lastName)
                .toString());
        contactListPanel.reloadContacts();
        contactDataManager.reset();
    }

    /**
     * Applies fixed empty borders of 4 pixels on top (and 3 at the bottom of the detailed panel),
     * then passes the layout, the flag and whether the detail pane toggle is selected on to the
     * contact list panel.
     */
    public void screenLayoutChanged(PluggableModuleInterface.LayoutType layout, boolean flag) {
        basicPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
        detailedPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 3, 0));
        contactListPanel.applyLayout(layout, flag, detailToggleButton.isSelected());
        topPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
    }

    /**
     * Must run after the constructor and after setupToolbarItems, because setViewMode and the
     * detail toggle use toolbar buttons. It reads the preferences, the logged-in user's code and
     * the stored view settings, creates contactDataManager and registers mainPanel for preference
     * refreshes, which cleanup removes again.
     */
    public void initialize() {
        userPreferenceData = (ContactBookConfig) moduleContext.getUserPreferenceData();
        currentUserCode = globalPool.getUserIDCode();
        mainPanel.initialize();
        moduleContext.addModuleItemHandler(this, 0);
        currentUser = getMyUserInfo();
        localPreferences = userPreferenceData.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
        remotePreferences = userPreferenceData.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);
        windowRegistry.loadPreferences(localPreferences);
        contactListPanel.loadContactBook(userPreferenceData, currentUser);
        contactDataManager = new ContactDataCache(moduleContext, userPreferenceData);
        userPreferenceData.addRefreshListener(mainPanel);
        // The remote "ContactViewType" value, default "1,0,1,0", is split on commas: field 1 is
        // the name mode, fields 2 and 3 are the grouping mode and the sort order, and field 0 is
        // not read. For "1,2,3,1" this gives name mode 2, grouping 3 and descending order.
        String as[] = StringUtils.split(remotePreferences.getString(null, "ContactViewType", "1,0,1,0"), ',');
        setViewMode(1);
        if (as.length > 1) {
            nameDisplayMode = NumberUtils.parseInt(as[1], 0);
        }
        // A stored name mode above 4 is lowered to 4, the last radio item. An unparsable field
        // gives 0.
        if (nameDisplayMode > 4) {
            nameDisplayMode = 4;
        }
        // Grouping and sort are applied only when at least four fields are present; an unparsable
        // grouping field gives 1 and an unparsable sort field gives 0. With the default string the
        // grouping mode becomes 1.
        if (as.length > 3) {
            setGroupByAndSort(NumberUtils.parseInt(as[2], 1), NumberUtils.parseInt(as[3], 0));
        }
        // The detail pane is shown when the local "ContactDetailSplitPaneShown" value is 1, which
        // is also the default; any other stored value hides it.
        detailToggleButton.setSelected(localPreferences.getInt(null, "ContactDetailSplitPaneShown", 1) == 1);
    }

    // Only the detailed view is offered, whatever mode is asked for.
    private void setViewMode(int i) {
        detailedViewButton.setSelected(true);
    }

    /**
     * Returns the constant 1, the detailed view. Comparisons with 0 elsewhere in the class
     * therefore never hold, and comparisons with 1 always do.
     */
    final int getViewMode() {
        return 1;
    }

    /**
     * The background tasks set the wait cursor when they start and clear it when they finish.
     */
    boolean isBusy() {
        // Only the cursor type is compared, so any code that sets the wait cursor on this panel
        // also makes it count as busy.
        return getCursor().getType() == Cursor.WAIT_CURSOR;
    }

    /**
     * The local store gets the list layout and the detail pane flag (1 shown, 0 hidden). The
     * remote store gets the view string that initialize parses.
     */
    public void saveUserProperties(UserPreferenceDataInterface.StoreType storetype) {
        if (storetype == UserPreferenceDataInterface.StoreType.LOCALSTORE) {
            contactListPanel.saveProperties();
            localPreferences.setInt(null, "ContactDetailSplitPaneShown", detailToggleButton.isSelected() ? 1 : 0);
        } else {
            // Writes "1,<nameDisplayMode>,<groupByMode>,<groupSortOrder>", which initialize reads
            // back. For example, name mode 2, grouping 3 and descending sort give "1,2,3,1".
            // getSelectedSortOrder returns groupSortOrder.
            String s = (new StringBuilder()).append("1,").append(Integer.toString(nameDisplayMode)).append(',').append(
                    Integer.toString(getGroupByMode())).append(',').append(Integer.toString(getSelectedSortOrder())).toString();
            remotePreferences.setString(null, "ContactViewType", s);
        }
    }

    /**
     * After storing the panel, updateQuickActions re-evaluates the toolbar buttons against the
     * current selection.
     */
    public void setDetailPanel(JPanel jpanel) {
        detailPanel = jpanel;
        updateQuickActions();
    }

    public JPanel getDetailPanel() {
        return detailPanel;
    }

    /**
     * With flag set, a marked contact gets the warning icon and a contact of priority 1 the
     * flagged icon before its type is looked at. Otherwise type 1 and type 2 each have a plain and
     * a group icon, and every other type uses the third pair. Example: a type 2 group contact
     * gives addressBookIcon4. The collect methods pass false, so their lists never show the
     * warning or flag icons.
     */
    ImageIcon getContactIcon(ContactInfoDetails contactinfodetails, boolean flag) {
        if (flag) {
            if (contactinfodetails.isMarked()) {
                return warnIcon;
            }
            if (contactinfodetails.getPriority() == 1) {
                return IconLoader.getIcon("Contact/Flagged1");
            }
        }
        int contactType = contactinfodetails.getContactType();
        boolean isGroup = contactinfodetails.isGroupContact();
        if (contactType == 1) {
            return isGroup ? addressBookIcon2 : addressBookIcon1;
        }
        if (contactType == 2) {
            return isGroup ? addressBookIcon4 : addressBookIcon3;
        } else {
            return isGroup ? addressBookIcon6 : addressBookIcon5;
        }
    }

    /**
     * Loads the six type icons through IconLoader from the theme properties, then passes the
     * properties and both flags on to the contact list panel.
     */
    public void setupTheme(Properties properties, boolean flag, boolean flag1) {
        addressBookIcon1 = IconLoader.getIcon("AddressBookIcon1", getClass(), properties, flag);
        addressBookIcon2 = IconLoader.getIcon("AddressBookIcon2", getClass(), properties, flag);
        addressBookIcon3 = IconLoader.getIcon("AddressBookIcon3", getClass(), properties, flag);
        addressBookIcon4 = IconLoader.getIcon("AddressBookIcon4", getClass(), properties, flag);
        addressBookIcon5 = IconLoader.getIcon("AddressBookIcon3", getClass(), properties, flag);
        addressBookIcon6 = IconLoader.getIcon("AddressBookIcon4", getClass(), properties, flag);
        // The warning icon is read from the class path directly, so it does not follow the theme
        // properties.
        warnIcon = new ImageIcon(getClass().getResource("/Icons/Warn16.gif"));
        contactListPanel.applyProperties(properties, flag, flag1);
    }

    /**
     * Unregisters mainPanel from preference refreshes, resets the view and category selections to
     * 0, closes the detail windows without the flag doClose takes, and then closes the list panel.
     */
    public void cleanup() {
        userPreferenceData.removeRefreshListener(mainPanel);
        selectedCategoryIndex = 0;
        selectedViewIndex = 0;
        // The windows are copied into an array before closing, so the loop does not walk the
        // registry's collection while windows are being closed.
        Object windows[] = windowRegistry.getWindows().toArray();
        for (int i = 0; i < windows.length; i++) {
            ((WindowInterface) windows[i]).doClose(false);
        }

        contactListPanel.onClose();
    }

    /**
     * Switches the shown address book. The single shown user is reported to the server through
     * updateActiveUsers, the list panel is told of the new owner, the view selection is checked,
     * and then everything is marked dirty and a background reload starts.
     */
    public void setCurrentUser(UserInfoData userinfodata) {
        currentUser = userinfodata;
        ArrayList arraylist = new ArrayList();
        arraylist.add(currentUser);
        updateActiveUsers(arraylist, new ArrayList(), true);
        // Picking another book is only allowed while the logged-in user's own book is shown.
        userSelectionButton.setEnabled(currentUser.getUserCode() == globalPool.getUserIDCode());
        contactListPanel.showContact(currentUser);
        // Indexes past the Personal/Business strings point at the separator or at a group contact
        // of the previous book, so they fall back to 0.
        if (selectedViewIndex >= ResourceLoader.getStringArray("PersonalBusinessText").length) {
            selectedViewIndex = 0;
        }
        setContactsDirty(true);
        contactsChanged = true;
        reloadContacts();
    }

    /**
     * Runs on the event thread after loadContactLists. categoryCombo becomes All followed by one
     * CategoryItem per category, and savedSearchCombo becomes Default, the saved views, a
     * separator and Customize Views. With three saved views the combo holds six entries, and the
     * last, index 5, opens the dialog in actionPerformed.
     */
    void refreshCategoryLists() {
        ArrayList arraylist = new ArrayList(categoryData.length + 1);
        arraylist.add(LocaleUtils.getString("Resources/LocaleInfo", "All"));
        for (int i = 0; i < categoryData.length; i++) {
            arraylist.add(new CategoryItem(categoryData[i], 14));
        }

        // Replacing the models and restoring the selections would fire the combo actions, which
        // would reset the selection indexes and start refreshes; suppression stops that.
        suppressActionEvents = true;
        categoryCombo.setModel(new ListComboModel(arraylist));
        if (selectedCategoryIndex < arraylist.size()) {
            categoryCombo.setSelectedIndex(selectedCategoryIndex);
        } else {
            selectedCategoryIndex = 0;
        }
        // Capacity is the saved views plus three fixed entries: Default, the separator and
        // Customize Views.
        ArrayList arraylist1 = new ArrayList(savedSearchViews.length + 3);
        arraylist1.add(LocaleUtils.getString("Resources/LocaleInfo", "Default"));
        arraylist1.addAll(Arrays.asList(savedSearchViews));
        arraylist1.add("SEPARATOR");
        arraylist1.add(LocaleUtils.getString("Resources/LocaleInfo", "Customize_Views..."));
        savedSearchCombo.setModel(new ListComboModel(arraylist1));
        // The saved search in use stays selected across reloads; an index past the saved views
        // (one was deleted) falls back to 0 (Default).
        if (selectedSavedSearchIndex > savedSearchViews.length) {
            selectedSavedSearchIndex = 0;
        }
        savedSearchCombo.setSelectedIndex(selectedSavedSearchIndex);
        suppressActionEvents = false;
    }

    /**
     * True when the shown book belongs to someone else and the low four bits of its access type
     * are not 2. Example: access type 0x12 has low bits 2 and is not read-only, while 0x11 is
     * read-only. The logged-in user's own book is never read-only.
     */
    boolean isUserReadOnly() {
        return currentUser.getUserCode() != currentUserCode && (currentUser.getAccessType() & 0xf) != 2;
    }

    /**
     * True for the user's own book, or when bit 0x80 of the access type is set; for example 0x82
     * passes and 0x02 does not.
     */
    boolean isCurrentUserAccessible() {
        return currentUser.getUserCode() == currentUserCode || (currentUser.getAccessType() & 0x80) > 0;
    }

    /**
     * Only the NORMAL type gets panels. The returned array always has three slots, and the two
     * sharing panels fill slots 1 and 2 only for gold users, so other users get null in those
     * slots.
     */
    public PluggablePanelInterface[] getPreferencePanels(PluggableModuleInterface.PreferencePanelType preferencepaneltype) {
        if (preferencepaneltype != PluggableModuleInterface.PreferencePanelType.NORMAL) {
            return null;
        }
        PluggablePanelInterface apluggablepanelinterface[] = new PluggablePanelInterface[3];
        apluggablepanelinterface[0] = new ContactOptionsPanel(userPreferenceData);
        // The gold check passes false and two nulls, unlike journalActivity and showShareDialog,
        // which pass true together with a frame.
        if (userPreferenceData.isGoldUser("GOLD1", false, null, null)) {
            apluggablepanelinterface[1] = new GroupSharingPanel(0, moduleContext, this);
            apluggablepanelinterface[2] = new ContactSharingPanel(globalPool.getUserIDCode(), this, moduleContext);
        }
        return apluggablepanelinterface;
    }

    /**
     * i is the focused contact's code, or 0 when nothing is focused, and the selected codes are
     * joined with commas, so codes 12, 7 and 30 give "12,7,30". j stays -1 and goes to both print
     * panels. The table print panel works on the contact table as it is shown.
     */
    public PluggablePanelInterface[] getPrintingPreferencePanels() {
        int i = 0;
        int j = -1;
        StringBuilder stringbuilder = new StringBuilder();
        ContactInfoDetails acontactinfodetails[] = getSelectedContacts();
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails != null) {
            i = contactinfodetails.getCode();
        }
        for (int k = 0; k < acontactinfodetails.length; k++) {
            if (k > 0) {
                stringbuilder.append(',');
            }
            stringbuilder.append(acontactinfodetails[k].getCode());
        }

        PluggablePanelInterface apluggablepanelinterface[] = new PluggablePanelInterface[3];
        PreferenceProperties preferenceproperties = localPreferences;
        // True only when this module's frame is the active frame and the panel is showing. The
        // detail print panel also needs a focused contact (i not 0).
        boolean flag = moduleContext.getDesktopExtensions().getActiveFrame() == OptionPane.getFrameForComponent(this) && isShowing();
        ContactPrintPanel contactprintpanel = new ContactPrintPanel(globalPool, moduleContext, preferenceproperties, currentUser.getUserCode(),
                currentUser.toString(), isCurrentUserAccessible() ? 1 : 0, i, stringbuilder.toString(), userPreferenceData.phoneFormat, j, false,
                flag);
        ContactDetailPrintPanel contactdetailprintpanel = new ContactDetailPrintPanel(globalPool, moduleContext, preferenceproperties,
                currentUser.getUserCode(), currentUser.toString(),
                userPreferenceData.getModuleCustomFieldsTemplate(0, currentUser.getUserCode()),
                isCurrentUserAccessible() ? 1 : 0, i, stringbuilder.toString(), userPreferenceData.phoneFormat,
                j, false, flag && i != 0);
        apluggablepanelinterface[0] = contactprintpanel;
        apluggablepanelinterface[1] = contactdetailprintpanel;
        apluggablepanelinterface[2] = new ContactTablePrintPanel(moduleContext, preferenceproperties, contactListPanel.getContactTable(), false);
        return apluggablepanelinterface;
    }

    /**
     * Sends a realtime-server message whose text is "V2" followed by the three numbers, each
     * ending with a carriage return, so (4, 15, 9) gives "V2\r4\r15\r9\r". applyContactChange
     * sends 4 with the contact and owner codes, refreshScreen sends 34 with 0 and the user code,
     * or 4 with 0 and the user code; refreshCache distinguishes incoming 34 and 4 too.
     */
    void sendRealtimeNotification(int i, int j, int k) {
        moduleContext.getMessengerModule().sendMessageCmd(309370, 150,
                MessengerModuleInterface.MessageType.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT, "",
                (new StringBuilder()).append("V2\r").append(Integer.toString(i)).append('\r').append(Integer.toString(j)).append('\r')
                        .append(k).append('\r').toString(), null, 0, true);
    }

    WindowRegistry getContactFrameWindows() {
        return windowRegistry;
    }

    /**
     * Code 0 is rejected first. openContactWindow uses 0 for new contacts, so a new, unsaved
     * window is never picked up for another contact. The first window whose detail panel has the
     * given primary key is returned, otherwise null.
     */
    WindowInterface findContactWindow(int contactCode) {
        if (contactCode == 0) {
            return null;
        }
        Iterator iterator = windowRegistry.getWindows().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            WindowInterface windowinterface = (WindowInterface) iterator.next();
            // Every registered window's detail panel is cast to ContactDetailPanel.
            if (((ContactDetailPanel) windowinterface.getDetailPanel()).getPrimaryKey() == contactCode) {
                return windowinterface;
            }
        } while (true);
        return null;
    }

    /**
     * Nothing happens for a read-only book, or when there are neither contacts nor group links to
     * delete. The DeleteUndoableEdit carries both arrays and i, and performs the removal when it
     * learns the result.
     */
    public void deleteContacts(ContactInfoDetails acontactinfodetails[], ContactGroupLink acontactgrouplink[], int i) {
        if (isUserReadOnly() || acontactinfodetails.length == 0 && acontactgrouplink.length == 0) {
            return;
        }
        DeleteUndoableEdit deleteEdit = new DeleteUndoableEdit(this, acontactinfodetails, acontactgrouplink, i);
        // Deletion goes ahead only once the confirmation dialog reports its result to
        // deleteEdit.
        if (acontactinfodetails.length > 0) {
            OptionPane.showConfirmation(OptionPane.getFrameForComponent(this),
                    LocaleUtils.getString("Resources/Contact/LocaleInfo", "Are_you_sure_you_want_to_delete_contact_?"),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, DeleteUndoableEdit.MODE_REMOVE, deleteEdit, true);
        } else {
            // Removing only group links needs no question, so the edit is told directly that the
            // step is done.
            deleteEdit.progressChanged(DeleteUndoableEdit.MODE_REMOVE, DeleteUndoableEdit.PROGRESS_DONE);
        }
    }

    /**
     * Passes j and then i as the first two constructor arguments, the same positions openItem
     * fills with the item code and the owner code. Since createNew is false, openContactWindow
     * first looks for an open window with code j, and only a code of 0 leads to a new contact.
     */
    public ContactDetailPanel createNewContact(int i, int j) {
        return openContactWindow(new ContactInfoDetails(j, i, 0, "", "", "", "", "", "", 0, false, false, false, "", 0, null, null, 0),
                -1, null, false, false);
    }

    /**
     * Opens or focuses a contact window. When createNew is set or no contact is given, a new contact
     * is created. If the template is a group contact, its code is passed as groupCode. Otherwise an
     * already open window for that contact code is brought to front and reused. Returns null when
     * the owner is not in the accessible user list, or when a new contact would go into a
     * read-only book.
     */
    ContactDetailPanel openContactWindow(ContactInfoDetails contactinfodetails, int contactType, String s, boolean flag, boolean createNew) {
        int contactCode = 0;
        int groupCode = 0;
        // readOnly starts from the shown book. It is worked out again below when the contact
        // belongs to another user, with the same rule as isUserReadOnly but applied to that owner.
        boolean readOnly = isUserReadOnly();
        UserInfoData userinfodata = currentUser;
        if (createNew || contactinfodetails == null) {
            if (contactinfodetails != null && contactinfodetails.isGroupContact()) {
                groupCode = contactinfodetails.getCode();
            }
        } else {
            WindowInterface windowinterface = findContactWindow(contactinfodetails.getCode());
            if (windowinterface != null) {
                windowinterface.activate();
                return (ContactDetailPanel) windowinterface.getDetailPanel();
            }
            contactCode = contactinfodetails.getCode();
            // A contact of another owner gets that owner's entry from the accessible list, so the
            // window and its custom fields belong to the owner.
            if (contactinfodetails.getUserCode() != currentUser.getUserCode()) {
                userinfodata = findUserByCode(contactinfodetails.getUserCode());
                if (userinfodata == null) {
                    return null;
                }
                // Same rule as isUserReadOnly, applied to the contact's owner: another user's book
                // whose low four access bits are not 2 is read-only.
                readOnly = userinfodata.getUserCode() != currentUserCode && (userinfodata.getAccessType() & 0xf) != 2;
            }
        }
        // contactCode stays 0 only for new contacts, so existing contacts can still be opened read-only,
        // while creating a contact in a read-only book is refused.
        if (contactCode == 0 && readOnly) {
            return null;
        }
        // -1 means "use the preference". A defaultContactType of 0 gives contact type 1. Any other
        // contactType, including 0, is passed through unchanged.
        if (contactType == -1) {
            contactType = userPreferenceData.defaultContactType + 1;
        }
        // The custom field template is looked up for the owner's user code, which differs from the
        // logged-in user when a shared book is opened.
        ContactDetailPanel contactdetailpanel = new ContactDetailPanel(OptionPane.getFrameForComponent(this), globalPool, contactCode, 100,
                userinfodata.getUserCode(), contactType, s, flag, userPreferenceData,
                userPreferenceData.getModuleCustomFieldsTemplate(0, userinfodata.getUserCode()), groupCode, readOnly, moduleContext,
                this);
        // The window is shown with getContactFrameWindows as its registry, which is where
        // findContactWindow later finds it.
        moduleContext.showWindowDetailPanel(OptionPane.getFrameForComponent(this), contactdetailpanel, getContactFrameWindows());
        return contactdetailpanel;
    }

    /**
     * Linear search that returns the first contact with the given code, or null when the list has
     * none.
     */
    ContactInfoDetails findContactByCode(int i, List list) {
        ContactInfoDetails contactinfodetails;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            if ((contactinfodetails = (ContactInfoDetails) iterator.next()).getCode() == i) {
                return contactinfodetails;
            }
        }

        return null;
    }

    /**
     * Stores a changed contact in contactDataManager and updates this panel. flag1 first sends a
     * realtime notice about the contact, and flag2 redraws at the end. With flag set, the owner's
     * data is marked changed, the group link (if any) is stored, and a group contact sets
     * contactsChanged. Without flag, contactsChanged is set when the entry addItem returns has a
     * different group status than the new one.
     */
    void applyContactChange(ContactInfoDetails contactinfodetails, boolean flag, ContactGroupLink contactgrouplink, boolean flag1, boolean flag2) {
        if (flag1) {
            sendRealtimeNotification(4, contactinfodetails.getCode(), contactinfodetails.getUserCode());
        }
        // The display name is rebuilt with the current name mode before the cache stores the
        // contact, so list and cache agree on the name.
        contactinfodetails.refreshName(nameDisplayMode);
        ContactInfoDetails contactinfodetails1 = contactDataManager.addItem(contactinfodetails, flag);
        if (flag) {
            userPreferenceData.markChanged(4, contactinfodetails.getUserCode(), false);
            if (contactgrouplink != null) {
                updateCategory(contactgrouplink, contactinfodetails.getUserCode());
            }
            if (contactinfodetails.isGroupContact()) {
                contactsChanged = true;
            }
        } else if (contactinfodetails.getUserCode() == currentUser.getUserCode() && contactinfodetails1 != null
                && contactinfodetails1.isGroupContact() != contactinfodetails.isGroupContact()) {
            contactsChanged = true;
        }
        // Contacts of other users stop here; only the shown book has caches and a list to update.
        if (contactinfodetails.getUserCode() != currentUser.getUserCode()) {
            return;
        }
        // Only cachedContacts is cleared; cachedContactNodes was already cleared by updateCategory
        // above when a group link came with the contact.
        synchronized (contactCacheLock) {
            cachedContacts = null;
        }
        // With flag set the code is queued in pendingContactCodes; otherwise the whole list is
        // marked dirty.
        if (flag) {
            pendingContactCodes.add(Integer.valueOf(contactinfodetails.getCode()));
        } else {
            setContactsDirty(true);
        }
        contactListPanel.onContactUpdate(contactinfodetails, flag);
        if (flag2) {
            refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
    }

    /**
     * Drops the contact from contactDataManager, clears cachedContacts when the contact is in the
     * shown book, marks the owner's data changed, and tells the list panel the contact's index
     * changed. Removing a group contact also sets contactsChanged.
     */
    void removeContact(ContactInfoDetails contactinfodetails) {
        contactDataManager.removeItem(contactinfodetails);
        if (contactinfodetails.getUserCode() == currentUser.getUserCode()) {
            synchronized (contactCacheLock) {
                cachedContacts = null;
            }
        }
        userPreferenceData.markChanged(4, contactinfodetails.getUserCode(), true);
        if (contactinfodetails.isGroupContact()) {
            contactsChanged = true;
        }
        contactListPanel.onIndexChanged(contactinfodetails.getCode());
    }

    /**
     * Stores the link for userCode and clears cachedContactNodes when userCode is the shown user.
     * It returns true in every case.
     */
    boolean updateCategory(ContactGroupLink contactgrouplink, int userCode) {
        contactDataManager.addContactLink(contactgrouplink, userCode);
        if (userCode == currentUser.getUserCode()) {
            synchronized (contactCacheLock) {
                cachedContactNodes = null;
            }
        }
        return true;
    }

    /**
     * Removes the link data from contactDataManager. The node cache and the list size are only
     * updated when the owner is the shown user.
     */
    void removeContactLink(int itemCode, int numLinks, int ownerUserCode) {
        contactDataManager.removeContactLink(itemCode, numLinks, ownerUserCode);
        if (ownerUserCode == currentUser.getUserCode()) {
            synchronized (contactCacheLock) {
                cachedContactNodes = null;
            }
            contactListPanel.onSizeChanged(itemCode, numLinks);
        }
    }

    int getGroupByMode() {
        return groupByMode;
    }

    int getSelectedSortOrder() {
        return groupSortOrder;
    }

    /**
     * groupBy outside 0 to 4 becomes 0, so a stored value of 7 gives no grouping. sortOrder is
     * stored as given.
     */
    void setGroupByAndSort(int groupBy, int sortOrder) {
        if (groupBy < 0 || groupBy > 4) {
            groupBy = 0;
        }
        groupByMode = groupBy;
        groupSortOrder = sortOrder;
    }

    /**
     * Expects the layout addGroupByItems builds: five grouping items at 0 to 4, a separator, and
     * the ascending and descending items as the last two. The current grouping item is selected
     * first, then the sort item.
     */
    void updateGroupByMenu(MenuGroup menugroup) {
        JRadioButtonMenuItem jradiobuttonmenuitem = (JRadioButtonMenuItem) menugroup.getMenuComponent(groupByMode);
        if (!jradiobuttonmenuitem.isSelected()) {
            jradiobuttonmenuitem.setSelected(true);
        }
        // The ascending item sits at count minus 2. For grouping modes 1 to 3 the sort order is
        // added, so with 8 components, mode 2 and order 1 the index is 6 + 1 = 7, the descending
        // item. Modes 0 and 4 keep the ascending item selected and disable both sort items.
        int i = menugroup.getMenuComponentCount() - 2;
        if (groupByMode > 0 && groupByMode != 4) {
            i += groupSortOrder;
        }
        JRadioButtonMenuItem jradiobuttonmenuitem1 = (JRadioButtonMenuItem) menugroup.getMenuComponent(i);
        if (!jradiobuttonmenuitem1.isSelected()) {
            jradiobuttonmenuitem1.setSelected(true);
        }
        ((JRadioButtonMenuItem) menugroup.getMenuComponent(menugroup.getMenuComponentCount() - 2))
                .setEnabled(groupByMode > 0 && groupByMode != 4);
        ((JRadioButtonMenuItem) menugroup.getMenuComponent(menugroup.getMenuComponentCount() - 1))
                .setEnabled(groupByMode > 0 && groupByMode != 4);
    }

    /**
     * Loading happens inside contactCacheLock, so a caller waits while another thread's
     * loadContacts runs. The list returned is the cache itself; a later invalidation replaces the
     * field instead of clearing this list.
     */
    List getCachedContacts() {
        synchronized (contactCacheLock) {
            if (cachedContacts == null) {
                loadContacts(false);
            }
            return cachedContacts;
        }
    }

    /**
     * Returns a new list with only the group contacts, in their original order; the input list is
     * left as it is.
     */
    List filterGroupContacts(List list) {
        ArrayList arraylist = new ArrayList();
        Iterator iterator = list.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            ContactInfoDetails contactinfodetails = (ContactInfoDetails) iterator.next();
            if (contactinfodetails.isGroupContact()) {
                arraylist.add(contactinfodetails);
            }
        } while (true);
        return arraylist;
    }

    /**
     * Calls the same loadContacts, which refills both caches even when only the node cache was
     * cleared.
     */
    List getCachedContactNodes() {
        synchronized (contactCacheLock) {
            if (cachedContactNodes == null) {
                loadContacts(false);
            }
            return cachedContactNodes;
        }
    }

    /**
     * The flag is written under the pendingContactCodes monitor.
     */
    void setContactsDirty(boolean flag) {
        synchronized (pendingContactCodes) {
            contactsDirty = flag;
        }
    }

    /**
     * An empty query returns the input array itself. Otherwise an entry matches when, for
     * EmailInfoData, its contact name or address contains the query ignoring case; else when its
     * toString contains it; else when its code is among the ids the server search returns for the
     * query. Example: "ann" matches an email entry named Joanna directly, and entries without a
     * text match need their code in the search result.
     */
    public ContactInfoData[] searchContacts(int i, String s, ContactInfoData acontactinfodata[]) {
        if (s.length() == 0) {
            return acontactinfodata;
        }
        // The query is wrapped in % on both sides, so the server side matches it anywhere in a
        // value.
        ArrayList arraylist = searchUserContacts(-1, i, true, (new StringBuilder()).append("%").append(s).append("%").toString());
        ArrayList arraylist1 = new ArrayList();
        String s1 = s.toLowerCase();
        for (int j = 0; j < acontactinfodata.length; j++) {
            if (acontactinfodata[j] instanceof EmailInfoData && (((EmailInfoData) acontactinfodata[j]).getContactName().toLowerCase()
                    .indexOf(s1) != -1 || ((EmailInfoData) acontactinfodata[j]).getEmail().toLowerCase().indexOf(s1) != -1)) {
                arraylist1.add(acontactinfodata[j]);
            } else if (acontactinfodata[j].toString().toLowerCase().indexOf(s1) != -1) {
                arraylist1.add(acontactinfodata[j]);
            } else {
                Iterator iterator = arraylist.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Integer integer = (Integer) iterator.next();
                    if (acontactinfodata[j].getCode() == integer.intValue()) {
                        arraylist1.add(acontactinfodata[j]);
                    }
                } while (true);
            }
        }

        return (ContactInfoData[]) arraylist1.toArray(new ContactInfoData[arraylist1.size()]);
    }

    /**
     * Runs two searches at the same time: SearchContactIdsTask fills arraylist1 in the background
     * while ContactDataQuery runs on this thread. The result holds the query ids first and the
     * background ids after them, and an id found by both searches appears twice.
     */
    ArrayList searchUserContacts(int i, int j, boolean flag, String s) {
        ArrayList arraylist = new ArrayList();
        WaitSignal waitsignal = new WaitSignal();
        ArrayList arraylist1 = new ArrayList();
        // The background task starts before the query, so both searches overlap instead of running
        // one after the other.
        moduleContext.getThreadPool().invokeInBackground(new SearchContactIdsTask(this, j, flag, i, s, arraylist1, waitsignal));
        ResultSetInterface resultsetinterface = (new ContactDataQuery(4, j, flag ? 1 : 0, i, s, moduleContext)).execute();
        if (resultsetinterface != null) {
            while (resultsetinterface.moveNext()) {
                try {
                    arraylist.add(Integer.valueOf((int) resultsetinterface.getLong(0)));
                }
                catch (Throwable throwable) {
                    UVCLogger.log(throwable, (new StringBuilder()).append("SearchUserContacts: ").append(throwable).toString(), false);
                }
            }
            // Closed only when the query returned a result set; a null result gives no ids from
            // this side.
            resultsetinterface.close();
        }
        // Wait up to a minute for the background search to finish. Its ids are taken only once it
        // has finished, since until then it may still be adding to arraylist1.
        if (waitsignal.waitFor(60000)) {
            arraylist.addAll(arraylist1);
        }
        return arraylist;
    }

    /**
     * Both caches are replaced together under contactCacheLock. Readers using getCachedContacts or
     * getCachedContactNodes wait instead of seeing a half-filled pair. Only the current user's
     * contacts are loaded.
     */
    private void loadContacts(boolean flag) {
        synchronized (contactCacheLock) {
            cachedContacts = new ArrayList();
            cachedContactNodes = new ArrayList();
            contactDataManager.getContactData(new UserInfoData[]{
                    currentUser
            }, this, cachedContacts, cachedContactNodes, flag);
        }
    }

    /**
     * Loads another user's contacts into lists the caller owns and leaves the caches alone. An
     * owner missing from the accessible list leaves both lists empty. The owner is reported
     * through updateActiveUsers as the only shown user. Callers that need only contacts pass null
     * for the node list.
     */
    private void loadUserContacts(int i, ArrayList arraylist, ArrayList arraylist1) {
        UserInfoData userinfodata = findUserByCode(i);
        if (userinfodata == null) {
            return;
        } else {
            ArrayList arraylist2 = new ArrayList();
            arraylist2.add(userinfodata);
            updateActiveUsers(arraylist2, new ArrayList(), true);
            contactDataManager.getContactData(new UserInfoData[]{
                    userinfodata
            }, this, arraylist, arraylist1, false);
            return;
        }
    }

    /**
     * Adds to arraylist the entries of acontactinfodata that belong to group j in user i's book.
     * For the shown user the caches are used; any other user is loaded fresh. The given entries
     * are filtered, not the whole book.
     */
    public void collectContacts(ArrayList arraylist, int i, int j, ContactInfoData acontactinfodata[], boolean flag) {
        List list;
        List list1;
        if (i == currentUser.getUserCode()) {
            list = getCachedContactNodes();
            list1 = filterGroupContacts(getCachedContacts());
        } else {
            ArrayList arraylist1 = new ArrayList();
            list = new ArrayList();
            loadUserContacts(i, arraylist1, (ArrayList) list);
            list1 = filterGroupContacts(arraylist1);
        }
        // flag false: each active link whose groupCode is j filters the given entries itself. flag
        // true: ContactGroupLink.isMember decides for each entry from the group contacts and the
        // links.
        if (!flag) {
            Iterator iterator = list.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                ContactGroupLink contactgrouplink = (ContactGroupLink) iterator.next();
                if (contactgrouplink.isActive() && contactgrouplink.groupCode == j) {
                    arraylist.addAll(contactgrouplink.filterMembers(Arrays.asList(acontactinfodata)));
                }
            } while (true);
        } else {
            ContactInfoData contactinfodata1;
            for (int k = 0; k < acontactinfodata.length; k++) {
                contactinfodata1 = acontactinfodata[k];
                if (ContactGroupLink.isMember(j, contactinfodata1, list1, list)) {
                    arraylist.add(contactinfodata1);
                }
            }

        }
    }

    /**
     * Adds the contacts of user i that match type j, converted to ContactInfoData with the icon
     * getContactIcon gives without flags. j of -1 or -2 accepts every type, and flag limits the
     * result to group contacts. Example: j = 2 with flag false adds every type 2 contact.
     */
    public void collectContacts(ArrayList arraylist, int i, int j, boolean flag) {
        List list;
        if (i == currentUser.getUserCode()) {
            list = getCachedContacts();
        } else {
            list = new ArrayList();
            loadUserContacts(i, (ArrayList) list, null);
        }
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            ContactInfoDetails contactinfodetails = (ContactInfoDetails) iterator.next();
            // -1 and -2 both mean any type; any other value must equal the contact type.
            if (j == -1 || j == -2 || j == contactinfodetails.getContactType()) {
                if (!flag || contactinfodetails.isGroupContact()) {
                    ContactInfoData contactinfodata = contactinfodetails.toContactInfoData();
                    contactinfodata.setIcon(getContactIcon(contactinfodetails, false));
                    arraylist.add(contactinfodata);
                }
            }
        }

    }

    /**
     * Adds up to four email entries for each contact of user i that matches type j (-1 and -2
     * meaning any type). k goes to toEmailInfo in the position where onSendEmailAll passes the
     * name mode.
     */
    public void collectContactNodes(ArrayList arraylist, int i, int j, int k) {
        List list;
        if (i == currentUser.getUserCode()) {
            list = getCachedContacts();
        } else {
            list = new ArrayList();
            loadUserContacts(i, (ArrayList) list, null);
        }
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            ContactInfoDetails contactinfodetails = (ContactInfoDetails) iterator.next();
            if (j != -1 && j != -2 && j != contactinfodetails.getContactType()) {
                continue;
            }
            EmailInfoData emailinfodata;
            ContactInfoNodeData.ContactInfoNodeType contactinfonodetype = contactinfodetails.getEmailType();
            // The contact's own email type comes first, unless it is OTHER. EMAIL, BEMAIL and
            // HEMAIL follow, each skipped when it equals that type, so no type appears twice.
            // Example: chosen type BEMAIL gives BEMAIL, then EMAIL and HEMAIL when present.
            if (contactinfonodetype != ContactInfoNodeData.ContactInfoNodeType.OTHER
                    && (emailinfodata = contactinfodetails.toEmailInfo(contactinfonodetype, k)) != null) {
                arraylist.add(emailinfodata);
                emailinfodata.setIcon(getContactIcon(contactinfodetails, false));
            }
            if ((emailinfodata = contactinfodetails.toEmailInfo(ContactInfoNodeData.ContactInfoNodeType.EMAIL, k)) != null
                    && contactinfonodetype != ContactInfoNodeData.ContactInfoNodeType.EMAIL) {
                arraylist.add(emailinfodata);
                emailinfodata.setIcon(getContactIcon(contactinfodetails, false));
            }
            if ((emailinfodata = contactinfodetails.toEmailInfo(ContactInfoNodeData.ContactInfoNodeType.BEMAIL, k)) != null
                    && contactinfonodetype != ContactInfoNodeData.ContactInfoNodeType.BEMAIL) {
                arraylist.add(emailinfodata);
                emailinfodata.setIcon(getContactIcon(contactinfodetails, false));
            }
            if ((emailinfodata = contactinfodetails.toEmailInfo(ContactInfoNodeData.ContactInfoNodeType.HEMAIL, k)) != null
                    && contactinfonodetype != ContactInfoNodeData.ContactInfoNodeType.HEMAIL) {
                arraylist.add(emailinfodata);
                emailinfodata.setIcon(getContactIcon(contactinfodetails, false));
            }
        }

    }

    /**
     * Sets every item's state before showing the popup. contactinfodetails may be null, and items
     * that need a contact are then disabled; a read-only book disables editing items, and a
     * sandbox-restricted session disables forward and print. Module links see the whole selection,
     * not only the clicked contact.
     */
    void showPopupMenu(MouseEvent mouseevent, ContactInfoDetails contactinfodetails) {
        Component component = mouseevent.getComponent();
        Point point = mouseevent.getPoint();
        boolean sandboxed = moduleContext.isSandboxRestricted();
        newContactItem.setEnabled(!isUserReadOnly());
        newGroupItem.setEnabled(!isUserReadOnly());
        deleteMenuItem.setEnabled(contactinfodetails != null && !isUserReadOnly());
        openMenuItem.setEnabled(contactinfodetails != null);
        linksMenuItem.setEnabled(contactinfodetails != null && !isUserReadOnly());
        moveMenu.setEnabled(contactinfodetails != null && !isUserReadOnly());
        categoriesItem.setEnabled(contactinfodetails != null && !isUserReadOnly());
        followUpMenuItem.setEnabled(contactinfodetails != null && !isUserReadOnly());
        historyMenuItem.setEnabled(contactinfodetails != null && !isUserReadOnly());
        forwardMenuItem.setEnabled(contactinfodetails != null && !sandboxed);
        printMenuItem.setEnabled(!sandboxed);
        exportMenuItem.setEnabled(getViewMode() == 1);
        groupByMenu.setEnabled(getViewMode() == 1);
        disableMenuItem(showAllItem);
        ((JRadioButtonMenuItem) nameDisplayMenu.getMenuComponent(nameDisplayMode)).setSelected(true);
        callMenu.setVisible(contactinfodetails != null && contactinfodetails.hasNodes());
        webMenu.setVisible(contactinfodetails != null && contactinfodetails.hasUrl());
        ContactInfoDetails acontactinfodetails[] = getSelectedContacts();
        ContactInfoData acontactinfodata[] = new ContactInfoData[acontactinfodetails.length];
        for (int i = 0; i < acontactinfodetails.length; i++) {
            acontactinfodata[i] = acontactinfodetails[i].toContactInfoData();
        }

        // Other modules' UI links get the popup and the selected contacts so they can update their
        // own items in it.
        ModuleUILinkInterface amoduleuilinkinterface[] = moduleContext.getModuleUILinks(ApplicationInterface.ModuleType.CONTACT);
        for (int j = 0; j < amoduleuilinkinterface.length; j++) {
            amoduleuilinkinterface[j].updateModuleUILinkItems(ModuleUILinkInterface.ItemType.POPUPMENU, popupMenu, currentUser.getUserCode(),
                    acontactinfodata);
        }

        ThemeUtils.showPopupMenu(popupMenu, component, point);
    }

    /**
     * Creates the collapsible search area at the top and a card panel in the center with BasicCard
     * and DetailedCard. It runs from the constructor before any other component exists, so it must
     * not use fields set later.
     */
    private void buildLayout() {
        topPanel = new CollapsiblePanel();
        searchCardPanel = new ContainerPanel(true);
        advancedSearchPanel = new ContainerPanel(true);
        cardPanel = new JPanel();
        basicPanel = new JPanel();
        detailedPanel = new JPanel();
        setLayout(new BorderLayout());
        topPanel.setLayout(new BorderLayout());
        searchCardPanel.setLayout(new CardLayout());
        advancedSearchPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        advancedSearchPanel.setLayout(new BorderLayout());
        searchCardPanel.add(advancedSearchPanel, "AdvancedSearchCard");
        topPanel.add(searchCardPanel, BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);
        cardPanel.setLayout(new CardLayout());
        basicPanel.setLayout(new GridLayout(1, 0, 1, 1));
        cardPanel.add(basicPanel, "BasicCard");
        detailedPanel.setLayout(new BorderLayout());
        cardPanel.add(detailedPanel, "DetailedCard");
        add(cardPanel, BorderLayout.CENTER);
    }

    /**
     * Shows the detailed card, activates and focuses the contact list, shows the view controls and
     * detail toggle, and brings the advanced search button in line with the current search state.
     */
    void onViewToggled(ItemEvent itemevent) {
        // Reacts only to ItemEvent.SELECTED. Deselection events from the button group are
        // ignored.
        if (itemevent.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        CardLayout cardlayout = (CardLayout) cardPanel.getLayout();
        cardlayout.show(cardPanel, "DetailedCard");
        contactListPanel.onActivated(true);
        contactListPanel.requestFocusInWindow();
        detailToggleButton.setVisible(true);
        viewCombo.setVisible(true);
        viewLabel.setVisible(true);
        categoryCombo.setVisible(true);
        categoryLabel.setVisible(true);
        // Keeps the toggle button in line with the stored flag, since the card switch does not
        // change it.
        advancedSearchButton.setSelected(isAdvancedSearchShown());
        if (detailToggleButton.getParent() != null) {
            detailToggleButton.getParent().repaint();
        }
    }

    /**
     * Applies the detail toggle to the split pane, then updates the detail view for the current
     * selection.
     */
    final void refreshSearchView() {
        contactListPanel.getPersistentSplitPane().setDetailShown(detailToggleButton.isSelected(), false);
        contactListPanel.updateDetailForSelection();
    }

    /**
     * getViewMode is always 1, so the early return never applies. The button state drives
     * setAdvancedSearch, and selecting the button also asserts the detailed view again.
     */
    final void toggleAdvancedSearch() {
        if (getViewMode() == 0 && !advancedSearchButton.isSelected()) {
            return;
        } else {
            setAdvancedSearch(advancedSearchButton.isSelected());
            if (advancedSearchButton.isSelected()) {
                setViewMode(1);
            }
            return;
        }
    }

    private boolean isAdvancedSearchShown() {
        return advancedSearchShown;
    }

    /**
     * Returns when the state does not change, so repeated calls do not refresh. Opening hides the
     * quick search field and loads the accessible users into the search panel; closing clears the
     * quick search text. Both directions end with a refresh.
     */
    private void setAdvancedSearch(boolean flag) {
        if (advancedSearchShown == flag) {
            return;
        }
        advancedSearchShown = flag;
        ((CollapsiblePanel) topPanel).setExpanded(flag, true);
        searchField.setVisible(!flag);
        getPanel().validate();
        if (!flag) {
            searchField.clear();
            searchText = "";
        }
        if (flag) {
            // The list is fetched twice, once for the elements and once for the array size.
            searchUserPanel.setUsers((UserInfoData[]) getAccessibleUserList().toArray(new UserInfoData[getAccessibleUserList().size()]));
        }
        refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }

    final boolean isSearchEnabled() {
        return true;
    }

    final String getSearchText() {
        return searchText;
    }

    final SearchView getSearchView() {
        return searchDialogPanel.getSearchView();
    }

    /**
     * Does nothing while the advanced search is open. Otherwise it copies the field's text into
     * searchText and marks the contacts dirty when the text changed or searchTextDirty is set; it
     * starts no refresh itself.
     */
    void refreshSearchText() {
        boolean flag = advancedSearchShown;
        if (flag) {
            return;
        }
        String s = !flag ? searchField.getText() : "";
        if (!s.equals(searchText) || searchTextDirty) {
            searchText = s;
            searchTextDirty = false;
            setContactsDirty(true);
        }
    }

    /**
     * flag false (FindAction) clears the quick search, applies the advanced search panel's changes
     * and refreshes. flag true (QuickFindAction) stores changed or dirty text and refreshes.
     * Unchanged, clean text still refreshes unless it is empty. Example: searching "bob" twice
     * refreshes twice, while an unchanged empty box does nothing.
     */
    void applySearchText(boolean flag) {
        String s = flag ? searchField.getText() : "";
        if (!flag && isSearchEnabled()) {
            searchText = "";
            searchTextDirty = true;
            setContactsDirty(true);
            searchDialogPanel.applyChanges(true);
        } else if (s.equals(searchText) && !searchTextDirty) {
            if (s.length() == 0) {
                return;
            }
        } else {
            searchText = s;
            searchTextDirty = false;
            setContactsDirty(true);
        }
        refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }

    /**
     * PHASE2 only appends other modules' items through buildModuleMenuItems, which uses popupMenu
     * and addressBookMenu, so a call with another phase must come first. That call builds the
     * popup menu, the menu-bar address book menu and the View menu entries, and returns those the
     * host must place.
     */
    public List setupMainMenuItems(ModuleActionComponentsInterface.LoadingPhase loadingphase) {
        if (loadingphase == ModuleActionComponentsInterface.LoadingPhase.PHASE2) {
            return buildModuleMenuItems();
        }
        // A new popup replaces any earlier one, so the item fields always point into the current
        // popup.
        popupMenu = new ContactPopupMenu();
        newContactItem = new ActionMenuItem(ActionFactory.createAction("Resources/Contact/LocaleInfo", "New_Contact", "New_Contact...",
                "NewAction", this, true, false, false), true);
        newGroupItem = new ActionMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "New_Group...", "NewGroupAction", this));
        openMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open", "Open...", "EditContactAction",
                this), true);
        deleteMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Delete", "Delete...", "DeleteContactAction",
                this), true);
        linksMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/Contact/LocaleInfo", "AddRemoveContactFromGroup", "LinksAction", this));
        showAllItem = new CheckMenuItem(ActionFactory.createAction("Resources/Contact/LocaleInfo", "Show_All_Contacts", "ShowAllAction", this));
        categoriesItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction",
                this, true, false, false), true);
        followUpMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/LocaleInfo", "Follow_Up", "Follow_Up...", "FollowUpAction", this),
                true);
        historyMenuItem = new ActionMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Journal_Activities", "Journal_Activities", "HistoryAction", this), true);
        forwardMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/Contact/LocaleInfo", "Forward_VCard", "Forward_VCard...",
                "ForwardAction", this), true);
        printMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Print", "Print...", "PrintAction", this),
                true);
        exportMenuItem = new ActionMenuItem(
                ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Export_to_Excel", "ExportToExcelAction", this));
        nameDisplayMenu = new MenuGroup("Resources/Contact/LocaleInfo", "Display_and_Sort_Name_by", null, false);
        // The five radio items are added in the order of modes 0 to 4, so
        // getMenuComponent(nameDisplayMode) finds the right one.
        ButtonGroup buttongroup = new ButtonGroup();
        RadioMenuItem radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "First_Last", "NameDisplayMode1Action", this));
        buttongroup.add(radiomenuitem);
        nameDisplayMenu.add(radiomenuitem);
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Last,_First", "NameDisplayMode2Action", this));
        buttongroup.add(radiomenuitem);
        nameDisplayMenu.add(radiomenuitem);
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Nickname_-_First_Last", "NameDisplayMode3Action", this));
        buttongroup.add(radiomenuitem);
        nameDisplayMenu.add(radiomenuitem);
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "First_Last_(Nickname)", "NameDisplayMode4Action", this));
        buttongroup.add(radiomenuitem);
        nameDisplayMenu.add(radiomenuitem);
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "SortByDisplayName", "NameDisplayMode5Action", this));
        buttongroup.add(radiomenuitem);
        nameDisplayMenu.add(radiomenuitem);
        groupByMenu = new MenuGroup("Resources/MainPackage/LocaleInfo", "Group_By", null, false);
        groupByMenu.addMenuListener(new MenuSelectionListener(this, MenuType.GROUPBYMENU));
        addGroupByItems(groupByMenu);
        emailMenu = new MenuGroup("Resources/Contact/LocaleInfo", "Write_an_e-mail", null, false);
        callMenu = new MenuGroup("Resources/Contact/LocaleInfo", "Call_Contact", null, false);
        webMenu = new MenuGroup("Resources/Contact/LocaleInfo", "Visit_Web-page", null, false);
        moveMenu = new MenuGroup("Resources/LocaleInfo", "Move_to", "MoveAction", false);
        moveMenu.addMenuListener(new MenuSelectionListener(this, MenuType.MOVEMENU));
        copyMenu = new MenuGroup("Resources/LocaleInfo", "Copy_to", "CopyAction", false);
        copyMenu.addMenuListener(new MenuSelectionListener(this, MenuType.COPYMENU));
        popupMenu.add(newContactItem);
        popupMenu.add(newGroupItem);
        popupMenu.add(openMenuItem);
        popupMenu.add(deleteMenuItem);
        popupMenu.add(new MenuSeparator());
        popupMenu.add(linksMenuItem);
        popupMenu.add(new MenuSeparator());
        popupMenu.add(showAllItem);
        popupMenu.add(nameDisplayMenu);
        popupMenu.add(groupByMenu);
        popupMenu.add(new MenuSeparator());
        popupMenu.add(emailMenu);
        popupMenu.add(callMenu);
        popupMenu.add(webMenu);
        popupMenu.add(new MenuSeparator());
        popupMenu.add(moveMenu);
        popupMenu.add(copyMenu);
        popupMenu.add(categoriesItem);
        popupMenu.add(followUpMenuItem);
        popupMenu.add(historyMenuItem);
        popupMenu.add(new MenuSeparator());
        popupMenu.add(forwardMenuItem);
        popupMenu.add(exportMenuItem);
        popupMenu.add(printMenuItem);
        emailMenu.addMenuListener(new MenuSelectionListener(this, MenuType.EMAILMENU));
        callMenu.addMenuListener(new MenuSelectionListener(this, MenuType.CALLMENU));
        webMenu.addMenuListener(new MenuSelectionListener(this, MenuType.WEBMENU));
        // Only the entries in this list are placed by the host; the popup items stay inside this
        // panel.
        ArrayList arraylist = new ArrayList();
        addressBookMenu = new MenuGroup("Resources/Contact/LocaleInfo", "ContactsMenu", "AddressBookMenuAction", true);
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR, -1, addressBookMenu));
        addressBookMenu.setMenuUpdater(this);
        headersMenu = new MenuGroup("Resources/LocaleInfo", "Headers", "HeadersAction", false);
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, headersMenu));
        headersMenu.setMenuUpdater(this);
        sortByMenu = new MenuGroup("Resources/LocaleInfo", "Sort_by", "SortByMenuAction", false);
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, sortByMenu));
        sortByMenu.setMenuUpdater(this);
        groupByViewMenu = new MenuGroup("Resources/MainPackage/LocaleInfo", "Group_By", null, false);
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, groupByViewMenu));
        groupByViewMenu.addMenuListener(new MenuSelectionListener(this, MenuType.GROUPBYMENU));
        addGroupByItems(groupByViewMenu);
        // Separators are returned as entries too, so they sit between the View menu groups in that
        // order.
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, new MenuSeparator()));
        showDetailItem = new CheckMenuItem(
                ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Show_Detail_Pane", "Show_Detail_Pane", "ShowDetailPaneAction", this,
                        true, false, false));
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, showDetailItem));
        detailPaneLocationMenu = new MenuGroup("Resources/MainPackage/LocaleInfo", "Detail_Pane_Location", null, false);
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, detailPaneLocationMenu));
        ButtonGroup buttongroup1 = new ButtonGroup();
        rightItem = new CheckMenuItem(ActionFactory.createPlainAction("Resources/MainPackage/LocaleInfo", "Right", "DetailPaneLocationAction", this));
        detailPaneLocationMenu.add(rightItem);
        buttongroup1.add(rightItem);
        bottomItem = new CheckMenuItem(ActionFactory.createPlainAction("Resources/MainPackage/LocaleInfo", "Bottom", "DetailPaneLocationAction", this));
        detailPaneLocationMenu.add(bottomItem);
        buttongroup1.add(bottomItem);
        searchBarItem = new CheckMenuItem(
                ActionFactory.createAction("Resources/LocaleInfo", "Search_Bar", "Search_Bar", "FindToggleButtonAction", this, true, false, false));
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, searchBarItem));
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, new MenuSeparator()));
        basicViewItem = new RadioMenuItem(ActionFactory.createAction("Resources/Contact/LocaleInfo", "Basic_View", "ShowAction", this));
        detailedViewItem = new RadioMenuItem(ActionFactory.createAction("Resources/Contact/LocaleInfo", "Detailed_View", "ShowAction2", this));
        showAllViewItem = new CheckMenuItem(ActionFactory.createAction("Resources/Contact/LocaleInfo", "Show_All_Contacts", "ShowAllAction", this));
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, showAllViewItem));
        nameDisplayViewMenu = new MenuGroup("Resources/Contact/LocaleInfo", "Display_and_Sort_Name_by", null, false);
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.VIEW, -1, nameDisplayViewMenu));
        ButtonGroup buttongroup2 = new ButtonGroup();
        RadioMenuItem radiomenuitem1 = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "First_Last", "NameDisplayMode1Action", this));
        buttongroup2.add(radiomenuitem1);
        nameDisplayViewMenu.add(radiomenuitem1);
        radiomenuitem1 = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Last,_First", "NameDisplayMode2Action", this));
        buttongroup2.add(radiomenuitem1);
        nameDisplayViewMenu.add(radiomenuitem1);
        radiomenuitem1 = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Nickname_-_First_Last", "NameDisplayMode3Action", this));
        buttongroup2.add(radiomenuitem1);
        nameDisplayViewMenu.add(radiomenuitem1);
        radiomenuitem1 = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "First_Last_(Nickname)", "NameDisplayMode4Action", this));
        buttongroup2.add(radiomenuitem1);
        nameDisplayViewMenu.add(radiomenuitem1);
        radiomenuitem1 = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "SortByDisplayName", "NameDisplayMode5Action", this));
        buttongroup2.add(radiomenuitem1);
        nameDisplayViewMenu.add(radiomenuitem1);
        // The order of the items added below fixes the indexes updateUIMainMenu uses: 0 New, 1 New
        // Group, 2 Open, 3 Delete, 4 separator, 5 Links, 6 separator, 7 e-mail, 8 call, 9 web, 10
        // separator, 11 Move, 12 Copy, 13 Categories, 14 Follow Up, 15 Journal, 16 separator, 17
        // Forward, 18 Export to Excel, 19 Export. Inserting an item shifts every index after it.
        ActionMenuItem actionmenuitem = new ActionMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "New_Contact", "New_Contact...", "NewAction", this, true, false, false), true);
        addressBookMenu.add(actionmenuitem);
        actionmenuitem = new ActionMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "New_Group...", "NewGroupAction", this));
        addressBookMenu.add(actionmenuitem);
        actionmenuitem = new ActionMenuItem(
                ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open", "Open...", "EditContactAction", this), true);
        addressBookMenu.add(actionmenuitem);
        actionmenuitem = new ActionMenuItem(
                ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Delete", "Delete...", "DeleteContactAction", this), true);
        addressBookMenu.add(actionmenuitem);
        addressBookMenu.add(new MenuSeparator());
        actionmenuitem = new ActionMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "AddRemoveContactFromGroup", "LinksAction", this));
        addressBookMenu.add(actionmenuitem);
        addressBookMenu.add(new MenuSeparator());
        MenuGroup menugroup = new MenuGroup("Resources/Contact/LocaleInfo", "Write_an_e-mail", null, false);
        menugroup.addMenuListener(new MenuSelectionListener(this, MenuType.EMAILMENU));
        addressBookMenu.add(menugroup);
        menugroup = new MenuGroup("Resources/Contact/LocaleInfo", "Call_Contact", null, false);
        menugroup.addMenuListener(new MenuSelectionListener(this, MenuType.CALLMENU));
        addressBookMenu.add(menugroup);
        menugroup = new MenuGroup("Resources/Contact/LocaleInfo", "Visit_Web-page", null, false);
        menugroup.addMenuListener(new MenuSelectionListener(this, MenuType.WEBMENU));
        addressBookMenu.add(menugroup);
        addressBookMenu.add(new MenuSeparator());
        moveViewMenu = new MenuGroup("Resources/LocaleInfo", "Move_to", "MoveAction", false);
        moveViewMenu.addMenuListener(new MenuSelectionListener(this, MenuType.MOVEMENU));
        copyViewMenu = new MenuGroup("Resources/LocaleInfo", "Copy_to", "CopyAction", false);
        copyViewMenu.addMenuListener(new MenuSelectionListener(this, MenuType.COPYMENU));
        addressBookMenu.add(moveViewMenu);
        addressBookMenu.add(copyViewMenu);
        actionmenuitem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...",
                "CategoryAction", this, true, false, false), true);
        addressBookMenu.add(actionmenuitem);
        actionmenuitem = new ActionMenuItem(
                ActionFactory.createAction("Resources/LocaleInfo", "Follow_Up", "Follow_Up...", "FollowUpAction", this), true);
        addressBookMenu.add(actionmenuitem);
        actionmenuitem = new ActionMenuItem(
                ActionFactory.createAction("Resources/LocaleInfo", "Journal_Activities", "Journal_Activities", "HistoryAction", this), true);
        addressBookMenu.add(actionmenuitem);
        addressBookMenu.add(new MenuSeparator());
        actionmenuitem = new ActionMenuItem(ActionFactory.createAction("Resources/Contact/LocaleInfo", "Forward_VCard", "Forward_VCard...",
                "ForwardAction", this), true);
        addressBookMenu.add(actionmenuitem);
        actionmenuitem = new ActionMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Export_to_Excel", "ExportToExcelAction", this));
        addressBookMenu.add(actionmenuitem);
        // The export wizard (CSV, XML, vCard of the whole book).
        addressBookMenu.add(new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Export", "ExportAction", this)));
        return arraylist;
    }

    /**
     * Builds the layout updateGroupByMenu relies on: five grouping items, a separator, then
     * ascending and descending last. GroupByAction1 to 5 become modes 0 to 4 in onGroupByAction.
     */
    private void addGroupByItems(MenuGroup menugroup) {
        ButtonGroup buttongroup = new ButtonGroup();
        RadioMenuItem radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "None", "GroupByAction1", this));
        buttongroup.add(radiomenuitem);
        menugroup.add(radiomenuitem);
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "GroupByAction2", this));
        buttongroup.add(radiomenuitem);
        menugroup.add(radiomenuitem);
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Personal/Business", "GroupByAction3", this));
        buttongroup.add(radiomenuitem);
        menugroup.add(radiomenuitem);
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Company", "GroupByAction4", this));
        buttongroup.add(radiomenuitem);
        menugroup.add(radiomenuitem);
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "GroupByRelationships", "GroupByAction5", this));
        buttongroup.add(radiomenuitem);
        menugroup.add(radiomenuitem);
        // The two groups use separate ButtonGroups, so a grouping and a sort order can be selected
        // at the same time.
        menugroup.add(new MenuSeparator());
        ButtonGroup buttongroup1 = new ButtonGroup();
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortAscending", "GroupBySortAscendingAction", this));
        buttongroup1.add(radiomenuitem);
        menugroup.add(radiomenuitem);
        radiomenuitem = new RadioMenuItem(
                ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortDescending", "GroupBySortDescendingAction", this));
        buttongroup1.add(radiomenuitem);
        menugroup.add(radiomenuitem);
    }

    /**
     * Appends a separator to both menus, then collects each module link's items. Each returned
     * button gets ContactModuleActionListener. A link whose menu items are null still gets its
     * popup items handled, and a null popup item list moves on to the next link.
     */
    private List buildModuleMenuItems() {
        ArrayList arraylist = new ArrayList();
        addressBookMenu.add(new MenuSeparator());
        popupMenu.add(new MenuSeparator());
        ContactModuleActionListener contactmoduleactionlistener = new ContactModuleActionListener(this);
        ModuleUILinkInterface amoduleuilinkinterface[] = moduleContext.getModuleUILinks(ApplicationInterface.ModuleType.CONTACT);
        for (int i = 0; i < amoduleuilinkinterface.length; i++) {
            ModuleActionComponentData amoduleactioncomponentdata[] = amoduleuilinkinterface[i]
                    .getModuleUILinkItems(ModuleUILinkInterface.ItemType.MENU, addressBookMenu);
            if (amoduleactioncomponentdata != null) {
                for (int k = 0; k < amoduleactioncomponentdata.length; k++) {
                    ModuleActionComponentData moduleactioncomponentdata = amoduleactioncomponentdata[k];
                    if (moduleactioncomponentdata.getComponent() instanceof AbstractButton) {
                        ((AbstractButton) moduleactioncomponentdata.getComponent()).addActionListener(contactmoduleactionlistener);
                    }
                    // Items with the DEFAULT parent go straight into addressBookMenu; all others
                    // are returned for the host to place.
                    if (moduleactioncomponentdata.getParentID() == ModuleActionComponentsInterface.ParentType.DEFAULT) {
                        addressBookMenu.add((Component) moduleactioncomponentdata.getComponent());
                        continue;
                    }
                    arraylist.add(moduleactioncomponentdata);
                }

            }
            // Popup items are all added to popupMenu, with no parent check.
            amoduleactioncomponentdata = amoduleuilinkinterface[i].getModuleUILinkItems(ModuleUILinkInterface.ItemType.POPUPMENU, popupMenu);
            if (amoduleactioncomponentdata == null) {
                continue;
            }
            for (int k = 0; k < amoduleactioncomponentdata.length; k++) {
                ModuleActionComponentData moduleactioncomponentdata1 = amoduleactioncomponentdata[k];
                if (moduleactioncomponentdata1.getComponent() instanceof AbstractButton) {
                    ((AbstractButton) moduleactioncomponentdata1.getComponent()).addActionListener(contactmoduleactionlistener);
                }
                popupMenu.add((Component) moduleactioncomponentdata1.getComponent());
            }

        }

        return arraylist;
    }

    /**
     * For the VIEW parent it copies the current state into the View menu items before they show.
     * For DEFAULT it fills headersMenu or sortByMenu from the column header, and treats any other
     * menu as addressBookMenu. Other parent types are ignored.
     */
    public void updateUIMainMenu(JMenu jmenu, ModuleActionComponentsInterface.ParentType parenttype) {
        if (parenttype == ModuleActionComponentsInterface.ParentType.VIEW) {
            searchBarItem.setSelected(advancedSearchButton.isSelected());
            showDetailItem.setSelected(contactListPanel.getPersistentSplitPane().isDetailShown());
            showDetailItem.setEnabled(detailToggleButton.isVisible());
            // A horizontal split is shown as Right and a vertical one as Bottom, the same values
            // DetailPaneLocationAction passes to setDetailOrientation.
            rightItem.setSelected(contactListPanel.getPersistentSplitPane().getOrientation() == JSplitPane.HORIZONTAL_SPLIT);
            bottomItem.setSelected(contactListPanel.getPersistentSplitPane().getOrientation() == JSplitPane.VERTICAL_SPLIT);
            rightItem.setEnabled(detailToggleButton.isVisible());
            bottomItem.setEnabled(detailToggleButton.isVisible());
            basicViewItem.setSelected(getViewMode() == 0);
            detailedViewItem.setSelected(getViewMode() == 1);
            headersMenu.setEnabled(getViewMode() == 1);
            sortByMenu.setEnabled(getViewMode() == 1);
            groupByViewMenu.setEnabled(getViewMode() == 1);
            disableMenuItem(showAllViewItem);
            ((JRadioButtonMenuItem) nameDisplayViewMenu.getMenuComponent(nameDisplayMode)).setSelected(true);
            return;
        }
        if (parenttype != ModuleActionComponentsInterface.ParentType.DEFAULT) {
            return;
        }
        // The headers and sort-by menus are rebuilt by the column header each time, so they follow
        // the current columns.
        if (jmenu == headersMenu) {
            contactListPanel.columnHeader.fillHeadersMenu(headersMenu);
            return;
        }
        if (jmenu == sortByMenu) {
            contactListPanel.columnHeader.fillSortMenu(sortByMenu);
            return;
        }
        // Any other DEFAULT menu is taken to be addressBookMenu, and its items are enabled by the
        // fixed indexes set up in setupMainMenuItems. Items 7, 12 and 19 and the separators are
        // not touched here.
        ContactInfoDetails contactinfodetails = getSelectedContact();
        ((JMenuItem) addressBookMenu.getMenuComponent(0)).setEnabled(!isUserReadOnly());
        ((JMenuItem) addressBookMenu.getMenuComponent(1)).setEnabled(!isUserReadOnly());
        ((JMenuItem) addressBookMenu.getMenuComponent(2)).setEnabled(contactinfodetails != null);
        ((JMenuItem) addressBookMenu.getMenuComponent(3)).setEnabled(contactinfodetails != null && !isUserReadOnly());
        ((JMenuItem) addressBookMenu.getMenuComponent(5)).setEnabled(contactinfodetails != null && !isUserReadOnly());
        ((JMenu) addressBookMenu.getMenuComponent(8)).setVisible(contactinfodetails != null && contactinfodetails.hasNodes());
        ((JMenu) addressBookMenu.getMenuComponent(9)).setVisible(contactinfodetails != null && contactinfodetails.hasUrl());
        ((JMenu) addressBookMenu.getMenuComponent(11)).setEnabled(contactinfodetails != null && !isUserReadOnly());
        ((JMenuItem) addressBookMenu.getMenuComponent(13)).setEnabled(contactinfodetails != null && !isUserReadOnly());
        ((JMenuItem) addressBookMenu.getMenuComponent(14)).setEnabled(contactinfodetails != null && !isUserReadOnly());
        ((JMenuItem) addressBookMenu.getMenuComponent(15)).setEnabled(contactinfodetails != null && !isUserReadOnly());
        ((JMenuItem) addressBookMenu.getMenuComponent(17)).setEnabled(contactinfodetails != null);
        ((JMenuItem) addressBookMenu.getMenuComponent(18)).setEnabled(getViewMode() == 1);
        // Module links get the whole selection as ContactInfoData, the same way showPopupMenu
        // prepares it.
        ContactInfoDetails acontactinfodetails[] = getSelectedContacts();
        ContactInfoData acontactinfodata[] = new ContactInfoData[acontactinfodetails.length];
        for (int i = 0; i < acontactinfodetails.length; i++) {
            acontactinfodata[i] = acontactinfodetails[i].toContactInfoData();
        }

        ModuleUILinkInterface amoduleuilinkinterface[] = moduleContext.getModuleUILinks(ApplicationInterface.ModuleType.CONTACT);
        for (int j = 0; j < amoduleuilinkinterface.length; j++) {
            amoduleuilinkinterface[j].updateModuleUILinkItems(ModuleUILinkInterface.ItemType.MENU, addressBookMenu, currentUser.getUserCode(),
                    acontactinfodata);
        }

    }

    /**
     * Only PHASE1 builds anything; other phases return null. The buttons are returned in toolbar
     * order with separators between groups. The basic and detailed view toggles are created but
     * not returned, yet setViewMode still selects detailedViewButton.
     */
    public List setupToolbarItems(ModuleActionComponentsInterface.LoadingPhase loadingphase) {
        if (loadingphase != ModuleActionComponentsInterface.LoadingPhase.PHASE1) {
            return null;
        }
        ArrayList arraylist = new ArrayList();
        newToolbarButton = new ToolbarButton();
        newToolbarButton.setAction(ActionFactory.createAction("Resources/Contact/LocaleInfo", "New_Contact", "New_Contact...", "NewAction", this, true,
                false, false));
        newToolbarButton.setIconName("Contact/New");
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, newToolbarButton));
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        openToolbarButton = new ToolbarButton();
        openToolbarButton
                .setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open", "Open...", "EditContactAction", this));
        openToolbarButton.setIconName("Contact/Open");
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, openToolbarButton));
        deleteToolbarButton = new ToolbarButton();
        deleteToolbarButton.setAction(
                ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Delete", "Delete...", "DeleteContactAction", this));
        deleteToolbarButton.setIconName("Contact/Delete");
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, deleteToolbarButton));
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        forwardToolbarButton = new ToolbarButton();
        forwardToolbarButton.setAction(ActionFactory.createAction("Resources/Contact/LocaleInfo", "Forward_VCard", "Forward_VCard...", "ForwardAction", this));
        forwardToolbarButton.setIconName("Contact/Forward");
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, forwardToolbarButton));
        printToolbarButton = new ToolbarButton();
        printToolbarButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Print", "Print...", "PrintAction", this));
        printToolbarButton.setIconName("Contact/Print");
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, printToolbarButton));
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        categoryToolbarButton = new CategoryToolbarButton(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...",
                "CategoryAction", this, true, false, false), "CategoryTypeAction", this, moduleContext, CategoryData.ViewType.CONTACT);
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, categoryToolbarButton));
        followUpToolbarButton = new ToolbarButton();
        followUpToolbarButton
                .setAction(ActionFactory.createAction("Resources/LocaleInfo", "Follow_Up", "Follow_Up...", "FollowUpAction", this));
        followUpToolbarButton.setIconName("Contact/FollowUp");
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, followUpToolbarButton));
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        // Selecting one view toggle deselects the other through this group.
        ButtonGroup buttongroup = new ButtonGroup();
        basicViewButton = new ToggleToolbarButton();
        basicViewButton.setAction(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Basic_View", null, null));
        basicViewButton.setIconName("MainToolbarEmpty");
        basicViewButton.setHorizontalTextPosition(SwingConstants.CENTER);
        buttongroup.add(basicViewButton);
        // Only look and feels that read "Quaqua.Button.style" use these values; the west and east
        // styles belong to one joined pair.
        basicViewButton.putClientProperty("Quaqua.Button.style", "toggleWest");
        detailedViewButton = new ToggleToolbarButton();
        detailedViewButton.setAction(
                ActionFactory.createAction("Resources/Contact/LocaleInfo", "Detailed_View", null, null));
        detailedViewButton.setIconName("MainToolbarEmpty");
        detailedViewButton.setHorizontalTextPosition(SwingConstants.CENTER);
        buttongroup.add(detailedViewButton);
        detailedViewButton.putClientProperty("Quaqua.Button.style", "toggleEast");
        detailToggleButton = new ToggleToolbarButton();
        detailToggleButton
                .setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Show_Detail_Pane", null, null));
        detailToggleButton.setIconName("DetailPane");
        detailToggleButton.setToolTipKey("Resources/MainPackage/LocaleInfo", "Show_Detail_Pane");
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, detailToggleButton));
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        advancedSearchButton = new ToggleToolbarButton();
        advancedSearchButton.setAction(
                ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Advanced_Search", null, null));
        advancedSearchButton.setIconName("Contact/Find");
        advancedSearchButton.setToolTipKey("Resources/MainPackage/LocaleInfo", "Advanced_Search");
        arraylist.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, advancedSearchButton));
        // One listener serves all four toggles and receives their item events.
        ItemChangeListener itemchangelistener = new ItemChangeListener(this);
        basicViewButton.addItemListener(itemchangelistener);
        detailedViewButton.addItemListener(itemchangelistener);
        advancedSearchButton.addItemListener(itemchangelistener);
        detailToggleButton.addItemListener(itemchangelistener);
        return arraylist;
    }

    /**
     * Returns until setupToolbarItems has created the buttons; they are created together, so
     * newToolbarButton stands for all of them. Read-only books and missing selections disable
     * editing buttons, and a sandbox-restricted session disables forwarding. The print button is
     * left as it is.
     */
    void updateQuickActions() {
        if (newToolbarButton == null) {
            return;
        }
        ContactInfoDetails contactinfodetails = getSelectedContact();
        boolean sandboxed = moduleContext.isSandboxRestricted();
        newToolbarButton.setEnabled(!isUserReadOnly());
        openToolbarButton.setEnabled(contactinfodetails != null);
        deleteToolbarButton.setEnabled(contactinfodetails != null && !isUserReadOnly());
        categoryToolbarButton.setEnabled(contactinfodetails != null && !isUserReadOnly());
        followUpToolbarButton.setEnabled(contactinfodetails != null && !isUserReadOnly());
        forwardToolbarButton.setEnabled(contactinfodetails != null && !sandboxed);
    }

    /**
     * Adds, in order, the quick search field, the Categories label and combo, the View label and
     * combo, and the user picker, with 10-pixel gaps between groups and 4 pixels between a label
     * and its combo. It must run before refreshCategoryLists, refreshCategoryModel,
     * setAdvancedSearch and onViewToggled, which use these components.
     */
    void buildViewControls(JPanel jpanel) {
        searchField = SearchField.create(this, null);
        jpanel.add(searchField);
        jpanel.add(Box.createHorizontalStrut(10));
        categoryLabel = new FieldLabel();
        categoryLabel.setLocalizedText("Resources/MainPackage/LocaleInfo", "Categories:");
        jpanel.add(categoryLabel);
        jpanel.add(Box.createHorizontalStrut(4));
        categoryCombo = new StyledComboBox();
        categoryCombo.setRenderer(new CategoryRenderer(true));
        categoryCombo.setActionCommand("CategoryViewTypeAction");
        categoryCombo.addActionListener(this);
        // With request focus disabled, a click on the combo does not take keyboard focus from the
        // contact list.
        categoryCombo.setRequestFocusEnabled(false);
        categoryCombo.setMinWidth(150);
        categoryCombo.setMaxWidth(250);
        categoryCombo.setMaximumRowCount(30);
        jpanel.add(categoryCombo);
        jpanel.add(Box.createHorizontalStrut(10));
        viewCombo = new StyledComboBox();
        viewLabel = new FieldLabel();
        viewLabel.setLocalizedText("Resources/LocaleInfo", "View:");
        jpanel.add(viewLabel);
        jpanel.add(Box.createHorizontalStrut(4));
        viewCombo.setRenderer(new ListCellRendererBase());
        viewCombo.setActionCommand("ViewTypeAction");
        viewCombo.addActionListener(this);
        viewCombo.setRequestFocusEnabled(false);
        viewCombo.setMinWidth(150);
        viewCombo.setMaxWidth(250);
        viewCombo.setMaximumRowCount(30);
        jpanel.add(viewCombo);
        jpanel.add(Box.createHorizontalStrut(10));
        // The picker gets this panel as its UserSelectionButton.UserListSource.
        userSelectionButton = new UserSelectionButton(0, this);
        jpanel.add(userSelectionButton);
        viewCombo.setOpaque(false);
        categoryCombo.setOpaque(false);
        // Look and feels that read "JComponent.sizeVariant" draw the combos in their small size.
        viewCombo.putClientProperty("JComponent.sizeVariant", "small");
        categoryCombo.putClientProperty("JComponent.sizeVariant", "small");
    }

    final ContactInfoDetails getSelectedContact() {
        return contactListPanel.getSelectedContact();
    }

    final ContactInfoDetails[] getSelectedContacts() {
        return contactListPanel.getSelectedContacts();
    }

    private void disableMenuItem(JCheckBoxMenuItem jcheckboxmenuitem) {
        contactListPanel.disableMenuItem(jcheckboxmenuitem);
    }

    void openWebPage(String s) {
        try {
            if (s.indexOf("://") == -1) {
                s = (new StringBuilder()).append("http://").append(s).toString();
            }
            moduleContext.getBrowserInterface().showDocument(new URL(s), null);
        }
        catch (Throwable throwable) {
        }
    }

    /**
     * Rebuilt each time the menu opens: the old items are removed first, and with no selection the
     * menu stays empty. One item is added per phone node present, in the order home, home 2,
     * business, business 2, mobile and pager. Each command is "CallToAction" followed by
     * userCode;code;number, for example "CallToAction7;42;123", which onCallToCommand splits on
     * ';' to dial the third field.
     */
    void onPhoneMenuOpened(MenuEvent menuevent) {
        JMenu jmenu = (JMenu) menuevent.getSource();
        jmenu.removeAll();
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        } else {
            // Phone-type nodes are read as ContactFieldLink. The cast fails for any other node class.
            ContactFieldLink contactfieldlink = (ContactFieldLink) contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.HPHONE);
            if (contactfieldlink != null) {
                ActionMenuItem actionmenuitem = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Phone:"))
                                .append(' ')
                                .append(contactfieldlink.formatValue(false, false)).toString());
                actionmenuitem.setActionCommand((new StringBuilder())
                        .append("CallToAction")
                        .append(contactinfodetails.getUserCode())
                        .append(';')
                        .append(contactinfodetails.getCode())
                        .append(';').append(contactfieldlink.getNumber()).toString());
                actionmenuitem.addActionListener(this);
                jmenu.add(actionmenuitem);
            }
            contactfieldlink = (ContactFieldLink) contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.HPHONE2);
            if (contactfieldlink != null) {
                ActionMenuItem actionmenuitem1 = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Phone2:"))
                                .append(' ')
                                .append(contactfieldlink.formatValue(false, false)).toString());
                actionmenuitem1.setActionCommand((new StringBuilder()).append("CallToAction").append(contactinfodetails.getUserCode())
                        .append(';').append(contactinfodetails.getCode()).append(';').append(contactfieldlink.getNumber()).toString());
                actionmenuitem1.addActionListener(this);
                jmenu.add(actionmenuitem1);
            }
            contactfieldlink = (ContactFieldLink) contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.BPHONE);
            if (contactfieldlink != null) {
                ActionMenuItem actionmenuitem2 = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_Phone:"))
                                .append(' ')
                                .append(contactfieldlink.formatValue(false, false)).toString());
                actionmenuitem2.setActionCommand((new StringBuilder()).append("CallToAction").append(contactinfodetails.getUserCode())
                        .append(';').append(contactinfodetails.getCode()).append(';').append(contactfieldlink.getNumber()).toString());
                actionmenuitem2.addActionListener(this);
                jmenu.add(actionmenuitem2);
            }
            contactfieldlink = (ContactFieldLink) contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.BPHONE2);
            if (contactfieldlink != null) {
                ActionMenuItem actionmenuitem3 = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_Phone_2:"))
                                .append(' ')
                                .append(contactfieldlink.formatValue(false, false)).toString());
                actionmenuitem3.setActionCommand((new StringBuilder()).append("CallToAction").append(contactinfodetails.getUserCode())
                        .append(';').append(contactinfodetails.getCode()).append(';').append(contactfieldlink.getNumber()).toString());
                actionmenuitem3.addActionListener(this);
                jmenu.add(actionmenuitem3);
            }
            contactfieldlink = (ContactFieldLink) contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.MPHONE);
            if (contactfieldlink != null) {
                ActionMenuItem actionmenuitem4 = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Mobile_Phone:"))
                                .append(' ')
                                .append(contactfieldlink.formatValue(false, false)).toString());
                actionmenuitem4.setActionCommand((new StringBuilder()).append("CallToAction").append(contactinfodetails.getUserCode())
                        .append(';').append(contactinfodetails.getCode()).append(';').append(contactfieldlink.getNumber()).toString());
                actionmenuitem4.addActionListener(this);
                jmenu.add(actionmenuitem4);
            }
            contactfieldlink = (ContactFieldLink) contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.MPAGER);
            if (contactfieldlink != null) {
                ActionMenuItem actionmenuitem5 = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Pager:"))
                                .append(' ')
                                .append(contactfieldlink.formatValue(false, false)).toString());
                actionmenuitem5.setActionCommand((new StringBuilder()).append("CallToAction").append(contactinfodetails.getUserCode())
                        .append(';').append(contactinfodetails.getCode()).append(';').append(contactfieldlink.getNumber()).toString());
                actionmenuitem5.addActionListener(this);
                jmenu.add(actionmenuitem5);
            }
            return;
        }
    }

    /**
     * Rebuilt on each opening, business page first and personal page second. The commands carry no
     * address, so the handlers read the node again from the current selection.
     */
    void onWebMenuOpened(MenuEvent menuevent) {
        JMenu jmenu = (JMenu) menuevent.getSource();
        jmenu.removeAll();
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        } else {
            ContactEntry contactentry = contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.BURL);
            if (contactentry != null) {
                ActionMenuItem actionmenuitem = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_Web-page:"))
                                .append(' ')
                                .append(contactentry.formatValue(false, false)).toString());
                actionmenuitem.setActionCommand("BusinessWebAction");
                actionmenuitem.addActionListener(this);
                jmenu.add(actionmenuitem);
            }
            contactentry = contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.URL);
            if (contactentry != null) {
                ActionMenuItem actionmenuitem1 = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Personal_Web-page:"))
                                .append(' ').append(contactentry.formatValue(false, false)).toString());
                actionmenuitem1.setActionCommand("PersonalWebAction");
                actionmenuitem1.addActionListener(this);
                jmenu.add(actionmenuitem1);
            }
            return;
        }
    }

    /**
     * The address items appear only when exactly one contact is selected: the personal address
     * without a label, then business and home with localized labels. The open e-mail window item
     * is always added last and writes to the addresses of every selected contact through
     * onSendEmailAll.
     */
    void onEmailMenuOpened(MenuEvent menuevent) {
        JMenu jmenu = (JMenu) menuevent.getSource();
        jmenu.removeAll();
        ContactInfoDetails acontactinfodetails[] = getSelectedContacts();
        if (acontactinfodetails.length == 1) {
            ContactEntry contactentry = acontactinfodetails[0].findNode(ContactInfoNodeData.ContactInfoNodeType.EMAIL);
            if (contactentry != null) {
                ActionMenuItem actionmenuitem = new ActionMenuItem(contactentry.getName());
                actionmenuitem.setActionCommand("EMailPersonalAction");
                actionmenuitem.addActionListener(this);
                jmenu.add(actionmenuitem);
            }
            contactentry = acontactinfodetails[0].findNode(ContactInfoNodeData.ContactInfoNodeType.BEMAIL);
            if (contactentry != null) {
                ActionMenuItem actionmenuitem1 = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_E-mail:"))
                                .append(' ')
                                .append(contactentry.getName()).toString());
                actionmenuitem1.setActionCommand("EMailBusinessAction");
                actionmenuitem1.addActionListener(this);
                jmenu.add(actionmenuitem1);
            }
            contactentry = acontactinfodetails[0].findNode(ContactInfoNodeData.ContactInfoNodeType.HEMAIL);
            if (contactentry != null) {
                ActionMenuItem actionmenuitem2 = new ActionMenuItem(
                        (new StringBuilder())
                                .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Email:"))
                                .append(' ')
                                .append(contactentry.getName()).toString());
                actionmenuitem2.setActionCommand("EMailHomeAction");
                actionmenuitem2.addActionListener(this);
                jmenu.add(actionmenuitem2);
            }
        }
        // This item is added even when nothing is selected.
        ActionMenuItem actionmenuitem3 = new ActionMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Open_E-mail_Window..."));
        actionmenuitem3.setActionCommand("EMailAction");
        actionmenuitem3.addActionListener(this);
        jmenu.add(actionmenuitem3);
    }

    /**
     * The command carries no address, so the URL node is read again from the current selection
     * when the item is chosen.
     */
    private void onPersonalWebAction(ActionEvent actionevent) {
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        } else {
            openWebPage(contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.URL)
                    .getName());
            return;
        }
    }

    private void onBusinessWebAction(ActionEvent actionevent) {
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        } else {
            openWebPage(contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.BURL)
                    .getName());
            return;
        }
    }

    /**
     * toEmailInfo gives null when the contact has no home address, and then no compose window
     * opens. 0 is passed as its second argument.
     */
    private void onHomeEmailAction(ActionEvent actionevent) {
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        }
        EmailInfoData emailinfodata = contactinfodetails.toEmailInfo(
                ContactInfoNodeData.ContactInfoNodeType.HEMAIL, 0);
        if (emailinfodata != null) {
            moduleContext.getBrowserInterface().sendMail(emailinfodata, "", "", true, false);
        }
    }

    private void onPersonalEmailAction(ActionEvent actionevent) {
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        }
        EmailInfoData emailinfodata = contactinfodetails.toEmailInfo(
                ContactInfoNodeData.ContactInfoNodeType.EMAIL, 0);
        if (emailinfodata != null) {
            moduleContext.getBrowserInterface().sendMail(emailinfodata, "", "", true, false);
        }
    }

    /**
     * Collects the home, business and personal addresses, in that order, of every selected contact
     * into one recipient list. A contact with all three contributes three recipients. With no
     * selection the compose window opens with no recipients.
     */
    void onSendEmailAll(ActionEvent actionevent) {
        ContactInfoDetails acontactinfodetails[] = getSelectedContacts();
        ArrayList arraylist = new ArrayList();
        for (int i = 0; i < acontactinfodetails.length; i++) {
            EmailInfoData emailinfodata1 = acontactinfodetails[i].toEmailInfo(
                    ContactInfoNodeData.ContactInfoNodeType.HEMAIL, getNameDisplayMode());
            if (emailinfodata1 != null) {
                arraylist.add(new MessageRecipientData(5, emailinfodata1));
            }
            emailinfodata1 = acontactinfodetails[i].toEmailInfo(
                    ContactInfoNodeData.ContactInfoNodeType.BEMAIL, getNameDisplayMode());
            if (emailinfodata1 != null) {
                arraylist.add(new MessageRecipientData(5, emailinfodata1));
            }
            emailinfodata1 = acontactinfodetails[i].toEmailInfo(
                    ContactInfoNodeData.ContactInfoNodeType.EMAIL, getNameDisplayMode());
            if (emailinfodata1 != null) {
                arraylist.add(new MessageRecipientData(5, emailinfodata1));
            }
        }

        moduleContext.getBrowserInterface().sendMail(arraylist, "", "", null, true, false);
    }

    void onSendBusinessEmail(ActionEvent actionevent) {
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        }
        EmailInfoData emailinfodata = contactinfodetails.toEmailInfo(
                ContactInfoNodeData.ContactInfoNodeType.BEMAIL, 0);
        if (emailinfodata != null) {
            moduleContext.getBrowserInterface().sendMail(emailinfodata, "", "", true, false);
        }
    }

    /**
     * Reads the category link string of each selected contact and shows the category dialog over
     * this panel's glass pane. The dialog's result is handled by ChangeCheckTask, which gets the
     * dialog, the original strings and the contacts.
     */
    void onCategoryAction(ActionEvent actionevent) {
        ContactInfoDetails acontactinfodetails[] = getSelectedContacts();
        if (acontactinfodetails == null || acontactinfodetails.length == 0) {
            return;
        }
        String as[] = new String[acontactinfodetails.length];
        for (int i = 0; i < as.length; i++) {
            as[i] = acontactinfodetails[i].getCategoryLinks();
        }

        NameBuilder namebuilder = new NameBuilder(OptionPane.getFrameForComponent(this), false, CategoryData.ViewType.CONTACT,
                as, moduleContext);
        // The original strings go to the task together with the contacts, in the same order.
        ChangeCheckTask categorydialoglistener = new ChangeCheckTask(this, namebuilder, as, acontactinfodetails);
        namebuilder.showDialog(moduleContext.getDesktopExtensions().getGlassPaneParent(this),
                categorydialoglistener, false);
    }

    /**
     * Adds (flag true) or removes (flag false) category s in each contact's category string
     * through NameBuilder. Each contact is then saved on its own with field code 33, so one
     * background FieldUpdateEdit starts per contact.
     */
    void assignCategories(ContactInfoDetails acontactinfodetails[], String s, boolean flag) {
        for (int i = 0; i < acontactinfodetails.length; i++) {
            String s1 = acontactinfodetails[i].getCategoryLinks();
            String s2;
            if (!flag) {
                s2 = NameBuilder.removeCategory(s1, s);
            } else {
                s2 = NameBuilder.addCategory(s1, s);
            }
            updateContactFields(new ContactInfoDetails[]{
                    acontactinfodetails[i]
            }, s2, 33);
        }

    }

    /**
     * The number after "GroupByAction" minus one gives the mode, so "GroupByAction3" gives 2. An
     * unparsable suffix defaults to 1, which gives mode 0. Only the popup's groupByMenu is updated
     * here.
     */
    private void onGroupByAction(ActionEvent actionevent) {
        groupByMode = NumberUtils.parseInt(
                actionevent.getActionCommand().substring("GroupByAction".length()), 1) - 1;
        updateGroupByMenu(groupByMenu);
        contactListPanel.onRefresh(RefreshScreenInterface.RefreshType.NORMAL);
    }

    /**
     * The ascending command gives 0 and every other command gives 1.
     */
    private void onSortOrderAction(ActionEvent actionevent) {
        groupSortOrder = actionevent.getActionCommand() == "GroupBySortAscendingAction" ? 0 : 1;
        updateGroupByMenu(groupByMenu);
        contactListPanel.onRefresh(RefreshScreenInterface.RefreshType.NORMAL);
    }

    /**
     * The chooser offers only .vcf files, and the chosen file is written through DeleteUndoableEdit.
     */
    void saveVCard(ContactInfoDetails contactinfodetails, Frame frame) {
        DialogFileChooser dialogfilechooser = DialogFileChooser.getInstance(frame, false);
        ExtensionFileFilter extensionfilefilter = new ExtensionFileFilter(".vcf",
                LocaleUtils.getString("Resources/Contact/LocaleInfo",
                        "vCard_Files_(*.vcf)"));
        dialogfilechooser.addChoosableFileFilter(extensionfilefilter);
        dialogfilechooser.setFileFilter(extensionfilefilter);
        dialogfilechooser.addActionListener(new DeleteUndoableEdit(this, DeleteUndoableEdit.MODE_EXPORT, contactinfodetails));
        dialogfilechooser.showUVCSaveDialog(moduleContext.getDesktopExtensions().getGlassPaneParent(this), true);
    }

    /**
     * The three addresses are passed in the order personal, business, home, with null for any the
     * contact lacks.
     */
    private void onHistoryAction(ActionEvent actionevent) {
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        }
        ContactEntry emailEntry = contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.EMAIL);
        ContactEntry businessEmailEntry = contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.BEMAIL);
        ContactEntry homeEmailEntry = contactinfodetails.findNode(ContactInfoNodeData.ContactInfoNodeType.HEMAIL);
        journalActivity(contactinfodetails.getUserCode(), contactinfodetails.getCode(),
                contactinfodetails.getDisplayName(), new String[]{
                        emailEntry == null ? null : emailEntry.getName(),
                        businessEmailEntry == null ? null : businessEmailEntry.getName(),
                        homeEmailEntry == null ? null : homeEmailEntry.getName()
                });
    }

    /**
     * The gold check passes true and a frame, unlike the silent check in getPreferencePanels. The
     * dialog title is the localized journal title, " - " and the contact name.
     */
    public void journalActivity(int i, int j, String s, String as[]) {
        if (!moduleContext.getUserPreferenceData().isGoldUser("GOLD1", true, null,
                OptionPane.getFrameForComponent(this))) {
            return;
        }
        // Always three slots: shorter arrays leave null in the missing places, and entries after
        // the third are dropped.
        String as1[] = new String[3];
        if (as.length > 0) {
            as1[0] = as[0];
        }
        if (as.length > 1) {
            as1[1] = as[1];
        }
        if (as.length > 2) {
            as1[2] = as[2];
        }
        ContactJournalPanel contactjournalpanel = new ContactJournalPanel(moduleContext);
        contactjournalpanel.setContactData(j, i, s, as1[0], as1[1], as1[2]);
        BaseDialog dialog = new ContactDialog(this, OptionPane.getFrameForComponent(this), false, contactjournalpanel,
                (new StringBuilder()).append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Journal_Activities")).append(" - ").append(s)
                        .toString(), null, DialogType.STANDARD, contactjournalpanel);
        dialog.prepare();
        // A tabbed application shows the dialog directly; otherwise it is shown over this panel's
        // root pane.
        if (moduleContext.isTabbedApplication()) {
            dialog.setVisible(true);
        } else {
            dialog.showDialog(getRootPane(), false);
        }
    }

    private void onFollowUpAction(ActionEvent actionevent) {
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        } else {
            showFollowUp(contactinfodetails, OptionPane.getFrameForComponent(this), moduleContext.getDesktopExtensions()
                    .getGlassPaneParent(this));
            return;
        }
    }

    /**
     * SelectionUpdateTask gets the dialog and the contact, so the follow-up result is tied to the
     * contact it was opened for.
     */
    void showFollowUp(ContactInfoDetails contactinfodetails, Frame frame, JRootPane jrootpane) {
        ContactFollowUpDialog contactfollowupdialog = new ContactFollowUpDialog(frame, false, contactinfodetails.getCode(), 0,
                contactinfodetails.getCode(), contactinfodetails.getUserCode(),
                contactinfodetails.toString(), moduleContext);
        contactfollowupdialog.showDialog(jrootpane, new SelectionUpdateTask(this, contactfollowupdialog, contactinfodetails), false);
    }

    /**
     * Sets the wait cursor, which isBusy reports, and hands the contacts with j and k to
     * ItemBatchTask in the background.
     */
    void updateContactFields(ContactInfoDetails acontactinfodetails[], int i, int j, int k) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        moduleContext.getThreadPool().invokeInBackground(new ItemBatchTask(this, acontactinfodetails, j, k));
    }

    /**
     * Moving to the same user with k of -1 would change nothing, so no task starts. MoveAction
     * passes the shown user as source and the code from the menu command as target.
     */
    void moveContacts(ContactInfoDetails acontactinfodetails[], int i, int j, int k) {
        if (i == j && k == -1) {
            return;
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            moduleContext.getThreadPool().invokeInBackground(new ItemUpdateTask(this, acontactinfodetails, i, j, k));
            return;
        }
    }

    /**
     * The first call can build the accessible list through loadContactLists. Users not in that
     * list give null.
     */
    UserInfoData findUserByCode(int userCode) {
        Iterator iterator = getAccessibleUserList().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            UserInfoData userinfodata = (UserInfoData) iterator.next();
            if (userinfodata.getUserCode() == userCode) {
                return userinfodata;
            }
        } while (true);
        return null;
    }

    /**
     * Handles change notices for user j by code i. Codes 100 and 4 always drop j's cache entry and
     * set contactsChanged; code 34 only does so when access is granted. Other codes are ignored.
     */
    public void refreshCache(int i, int j, String as[]) {
        boolean flag;
        UserAccess userAccess;
        // 100 also compares the access type held here with a fresh lookup from the preferences,
        // and refreshes the user cache only when they differ.
        if (i == 100) {
            contactsChanged = true;
            contactDataManager.removeEntry(j);
            userAccess = getUserAccess(0, j);
            UserAccess userAccess1 = userPreferenceData.getUserAccess(0, j, true);
            if (userAccess.accessType != userAccess1.accessType) {
                moduleContext.refreshModuleCache(0, i, j, mainPanel, RefreshScreenInterface.RefreshType.REFRESHUSERCACHE, null);
            }
        } else if (i == 34) {
            // 34 counts only when the held entry or the fresh lookup has an access type above 0.
            flag = getUserAccess(0, j).accessType > 0 || userPreferenceData.getUserAccess(0, j, true).accessType > 0;
            if (flag) {
                contactsChanged = true;
                contactDataManager.removeEntry(j);
                moduleContext.refreshModuleCache(0, i, j, mainPanel, RefreshScreenInterface.RefreshType.REFRESHUSERCACHE, null);
            }
        } else if (i == 4) {
            // 4 refreshes this module's own cache only when j is the shown user.
            contactsChanged = true;
            contactDataManager.removeEntry(j);
            if (j == currentUser.getUserCode()) {
                moduleContext.refreshModuleCache(0, i, j, this, RefreshScreenInterface.RefreshType.REFRESHCACHE, null);
            }
        }
    }

    /**
     * Folder and custom-field updates only send notice 34 with the logged-in user's code; custom
     * fields also refresh the list when the logged-in user's book is shown. Neither reloads. Every
     * other type reloads now when the panel is showing, or later through needsRefresh.
     */
    public void refreshScreen(RefreshScreenInterface.RefreshType refreshtype, Object obj) {
        if (refreshtype == RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS) {
            sendRealtimeNotification(34, 0, currentUserCode);
            return;
        }
        if (refreshtype == RefreshScreenInterface.RefreshType.UPDATEPREFCUSTOMFIELDS) {
            sendRealtimeNotification(34, 0, currentUserCode);
            if (currentUser.getUserCode() == globalPool.getUserIDCode()) {
                contactListPanel.onRefresh(refreshtype);
            }
            return;
        }
        // REFRESHCACHE only marks the list dirty; ACCOUNTMAINTENANCE also drops the logged-in
        // user's cache entry and sends notice 4.
        if (refreshtype == RefreshScreenInterface.RefreshType.REFRESHCACHE) {
            setContactsDirty(true);
        } else if (refreshtype == RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE) {
            contactsChanged = true;
            contactDataManager.removeEntry(currentUserCode);
            setContactsDirty(true);
            sendRealtimeNotification(4, 0, globalPool.getUserIDCode());
        }
        // A hidden panel defers the reload, and setContactVisible runs it when the panel is shown.
        if (!isShowing()) {
            needsRefresh = true;
        } else {
            reloadContacts();
        }
    }

    /**
     * After a reconnect everything counts as changed: stale cache entries are removed, the list is
     * marked dirty, and mainPanel receives RECONNECTNOTIFY.
     */
    public void reconnectNotify() {
        contactsChanged = true;
        contactDataManager.removeStaleEntries(new UserInfoData[0]);
        setContactsDirty(true);
        mainPanel.refreshScreen(RefreshScreenInterface.RefreshType.RECONNECTNOTIFY, null);
    }

    /**
     * Runs ApplyChangesTask at once on the event thread; from any other thread it is queued with
     * invokeLater, so Swing state is only touched on the event thread.
     */
    void runOnEventThread(boolean flag, boolean flag1, List list) {
        Runnable runnable = new ApplyChangesTask(this, flag, flag1, list);
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Runs off the event thread: reloads the user, category and saved-search lists and the current
     * user's contacts, then refills the category and saved-search combos on the event thread.
     */
    void updateCategoryAndContactList(boolean flag) {
        loadContactLists();
        loadContacts(flag);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                refreshCategoryLists();
            }
        });
    }

    /**
     * Clears needsRefresh, sets the wait cursor and starts ListRefreshTask, so isBusy reports true
     * until the task restores the cursor.
     */
    private void reloadContacts() {
        needsRefresh = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        moduleContext.getThreadPool().invokeInBackground(new ListRefreshTask(this));
    }

    /**
     * Reads cachedContacts directly, without the lock or the lazy load, so it expects the caches
     * to be filled. viewCombo becomes the Personal/Business strings, a separator and then the
     * group contacts. With two strings, index 3 is the first group.
     */
    final void refreshCategoryModel() {
        ArrayList arraylist = new ArrayList();
        arraylist.addAll(Arrays.asList(ResourceLoader.getStringArray("PersonalBusinessText")));
        arraylist.add("SEPARATOR");
        for (Iterator iterator = cachedContacts.iterator(); iterator.hasNext(); ) {
            ContactInfoDetails contactinfodetails = (ContactInfoDetails) iterator.next();
            if (contactinfodetails.isGroupContact()) {
                arraylist.add(contactinfodetails);
            }
        }

        suppressActionEvents = true;
        // Suppression stops the model swap from firing ViewTypeAction and a refresh.
        viewCombo.setModel(new ListComboModel(arraylist));
        if (selectedViewIndex < viewCombo.getItemCount()) {
            viewCombo.setSelectedIndex(selectedViewIndex);
        } else {
            selectedViewIndex = 0;
        }
        suppressActionEvents = false;
    }

    /**
     * Ignored while combos are being refilled. flag opens the advanced search dialog instead. A
     * saved view is shown as a new SearchView built from it, and null restores defaultSearchView.
     * Choosing the default when it is already active does not mark the contacts dirty, but still
     * refreshes.
     */
    private void applySearchView(SearchView searchview, boolean flag) {
        if (suppressActionEvents) {
            return;
        }
        if (flag) {
            showAdvancedSearchDialog();
            return;
        }
        if (searchview != null) {
            // The panel gets a new SearchView built from the stored one, not the stored instance
            // itself.
            searchDialogPanel.setSearchView(new SearchView(searchview));
            setContactsDirty(true);
        } else if (searchDialogPanel.getSearchView() != defaultSearchView) {
            searchDialogPanel.setSearchView(defaultSearchView);
            setContactsDirty(true);
        }
        refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }

    /**
     * When the panel is shown with a deferred refresh and a non-zero user, the reload starts and
     * the list panel is told false instead of true. Focus moves to the list in every case.
     */
    public void setContactVisible(ComponentEvent componentevent, boolean flag) {
        if (flag && needsRefresh && currentUser.getUserCode() != 0) {
            reloadContacts();
            flag = false;
        }
        contactListPanel.onActivated(flag);
        contactListPanel.requestFocusInWindow();
    }

    int getNameDisplayMode() {
        return nameDisplayMode;
    }

    /**
     * Updates contactDataManager, rebuilds each cached contact's name with the new mode, sorts the
     * cache and refreshes the list.
     */
    void setNameDisplayMode(int i) {
        nameDisplayMode = i;
        contactDataManager.refreshItemStatus(nameDisplayMode);
        ContactInfoDetails contactinfodetails;
        for (Iterator iterator = getCachedContacts().iterator(); iterator.hasNext(); contactinfodetails.refreshName(nameDisplayMode)) {
            contactinfodetails = (ContactInfoDetails) iterator.next();
        }

        // Sorts the cached list in place by the natural order of its elements, after the names
        // were rebuilt with the new mode.
        Collections.sort(cachedContacts);
        contactListPanel.onRefresh(RefreshScreenInterface.RefreshType.NORMAL);
    }

    /**
     * Only passes flag on to notifyActionState: true for New Group, false for New Contact.
     */
    private void openNewContactWindow(ActionEvent actionevent, boolean flag) {
        contactListPanel.notifyActionState(flag);
    }

    /**
     * With nothing selected this takes the new-contact path in openContactWindow, which returns
     * null for a read-only book.
     */
    private void onEditAction(ActionEvent actionevent) {
        openContactWindow(getSelectedContact(), -1, null, false, false);
    }

    private void onLinksAction(ActionEvent actionevent) {
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        }
        showLinks(contactinfodetails, OptionPane.getFrameForComponent(this), moduleContext
                .getDesktopExtensions().getGlassPaneParent(this));
    }

    /**
     * The dialog gets the shown user's code and this panel, and is shown over the given root pane.
     */
    void showLinks(ContactInfoDetails contactinfodetails, Frame frame, JRootPane jrootpane) {
        ContactLinksDialog contactlinksdialog = new ContactLinksDialog(frame, false, contactinfodetails, currentUser.getUserCode(), this,
                moduleContext);
        contactlinksdialog.showDialog(jrootpane, false);
    }

    /**
     * The print panels are built at the moment of printing, so they use the current selection.
     */
    private void onPrintAction(ActionEvent actionevent) {
        moduleContext.showPrintDialog(OptionPane.getFrameForComponent(this), getPrintingPreferencePanels(), false, null);
    }

    /**
     * Does nothing without a selection; otherwise forwards the contact's vCard from this panel's
     * frame.
     */
    private void onForwardAction(ActionEvent actionevent) {
        ContactInfoDetails contactinfodetails = getSelectedContact();
        if (contactinfodetails == null) {
            return;
        } else {
            forwardVCard(contactinfodetails, OptionPane.getFrameForComponent(this), moduleContext.getDesktopExtensions().getGlassPaneParent(this));
            return;
        }
    }

    /**
     * Returns at once when the file cannot be opened. A contact read from the file opens in a new
     * contact window with contact type 0, and any error is logged.
     */
    public void importVCard(File file) {
        ContactTransfer contacttransfer = new ContactTransfer();
        if (contacttransfer.openInputStream(file) == null) {
            return;
        }
        ContactLoader contactloader = new ContactLoader(moduleContext);
        ContactTableRow contactrecord = contactloader.contactRecord;
        // The imported record belongs to the logged-in user (currentUserCode), not to the shown
        // book, and every import option is switched on.
        contactrecord.tableRef = 100;
        contactrecord.userCode = currentUserCode;
        contactrecord.recordType = 1;
        contactrecord.bitFlags = 1;
        contactrecord.importFields = true;
        contactrecord.importNotes = true;
        contactrecord.importLinks = true;
        contactrecord.importCategories = true;
        try {
            if (contacttransfer.readVcardContact(contactloader, moduleContext)) {
                // A contactType of 0 is passed through instead of the default type, and createNew
                // opens a new contact window.
                openContactWindow(null, 0, null, false, true).setContactData(contactloader);
            }
        }
        catch (Throwable throwable) {
            UVCLogger.log(throwable, null, true);
        }
        // The reader is closed after both the normal and the logged outcome.
        contacttransfer.closeReader();
    }

    /**
     * Builds the file in folder s, or in the temp directory when s is null. The name comes from
     * the contact's text passed through FileUtils.toFileName, with ".vcf" appended.
     */
    File buildVCardFile(ContactInfoDetails contactinfodetails, String s) {
        if (s == null) {
            s = FileUtils.getTempDirectory();
        }
        String s1 = contactinfodetails.toString();
        String s2 = FileUtils.toFileName(s1);
        // A name that toFileName returns as null or empty falls back to "UVC".
        if (s2 == null || s2.length() == 0) {
            s2 = "UVC";
        }
        String s3 = (new StringBuilder())
                .append(s2).append(".vcf").toString();
        return FileUtils.createFile(s, s3, true);
    }

    /**
     * The vCard text is exported from the server before the target file is chosen. A write error
     * gives null, so no empty or partial file is passed on; close errors are ignored.
     */
    File writeVCardFile(File file, ContactInfoDetails contactinfodetails, String s) {
        String s1 = ContactTransfer.buildVcardString(moduleContext, currentUser.getUserCode(), contactinfodetails.getCode());
        FileWriter filewriter = null;
        // Without a target file, one is built from the contact's name in folder s.
        if (file == null) {
            file = buildVCardFile(contactinfodetails, s);
        }
        try {
            filewriter = new FileWriter(file);
            filewriter.write(s1);
            filewriter.flush();
        }
        catch (Throwable throwable) {
            file = null;
        } finally {
            if (filewriter != null) {
                try {
                    filewriter.close();
                }
                catch (Throwable throwable) {
                }
            }
        }
        return file;
    }

    /**
     * Writes the vCard into the attachment folder first; if that fails, nothing is sent. Otherwise
     * a compose window opens with no recipients, a subject of the localized prefix and the contact
     * name, and a body of the name and a localized attachment notice on separate CRLF lines.
     */
    void forwardVCard(ContactInfoDetails contactinfodetails, Frame frame, JRootPane jrootpane) {
        StringBuilder stringbuilder = new StringBuilder(contactinfodetails.toString());
        stringbuilder.append("\r\n").append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "***VCard_attached.***"));
        stringbuilder.append("\r\n");
        File file = writeVCardFile(null, contactinfodetails, userPreferenceData.attachmentFolder);
        if (file == null) {
            return;
        }
        ArrayList arraylist = new ArrayList();
        arraylist.add(new MailAttachment(file.getName(), file.getAbsolutePath(), userPreferenceData.attachmentOption));
        moduleContext.getBrowserInterface().sendMail(new ArrayList(),
                (new StringBuilder())
                        .append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "UVC_Contact:"))
                        .append(' ').append(contactinfodetails.toString()).toString(),
                stringbuilder.toString(), arraylist, true, false);
    }

    /**
     * The command after its prefix holds four ';'-separated fields: three integers and a string,
     * as in "SendEmailAction1;2;3;x". A malformed command leaves the recipient list empty, but the
     * compose window still opens.
     */
    private void onSendEmailAction(ActionEvent actionevent) {
        String as[] = StringUtils.split(
                actionevent.getActionCommand().substring("SendEmailAction".length()), ';');
        ArrayList arraylist = new ArrayList();
        try {
            int i = Integer.parseInt(as[0]);
            int j = Integer.parseInt(as[1]);
            int k = Integer.parseInt(as[2]);
            String s = as[3];
            arraylist.add(new MessageRecipientData(i, j, k, s));
        }
        catch (Exception exception) {
        }
        moduleContext.getBrowserInterface().sendMail(arraylist, "", "", null, true, false);
    }

    /**
     * Takes the third ';'-separated field after "CallToAction", the number onPhoneMenuOpened put
     * there.
     */
    private void onCallToCommand(ActionEvent actionevent) {
        String as[] = StringUtils.split(
                actionevent.getActionCommand().substring("CallToAction".length()), ';');
        callNumber(as[2]);
    }

    /**
     * An empty number returns at once. A number starting with '+' is dialed as it is. With country
     * code "49", "301234" becomes "+49301234" and "49301234" becomes "+49301234". With no country
     * code set, the number just gets '+' in front.
     */
    void callNumber(String s) {
        if (s.length() == 0) {
            return;
        }
        // Numbers without a leading '+' get the configured country code unless they already start with it.
        if (s.charAt(0) != '+') {
            if (userPreferenceData.countryCode.trim().length() != 0 && !s.startsWith(userPreferenceData.countryCode)) {
                s = (new StringBuilder())
                        .append("+").append(userPreferenceData.countryCode)
                        .append(s).toString();
            } else {
                s = (new StringBuilder()).append("+").append(s).toString();
            }
        }
        moduleContext.getBrowserInterface().callTo(s);
    }

    /**
     * Asks for the gold edition with a localized message; other users get no dialog. Gold users
     * get a preference dialog with the sharing panel alone.
     */
    private void showShareDialog() {
        if (!userPreferenceData.isGoldUser("GOLD1", true,
                LocaleUtils.getString("Resources/LocaleInfo", "This_feature_is_only_available_in_the_UVC_Gold_Edition."),
                OptionPane.getFrameForComponent(this))) {
            return;
        } else {
            ContactSharingPanel contactsharingpanel = new ContactSharingPanel(globalPool.getUserIDCode(), this, moduleContext);
            PluggablePanelInterface apluggablepanelinterface[] = new PluggablePanelInterface[1];
            apluggablepanelinterface[0] = contactsharingpanel;
            moduleContext.showPreferenceDialog(OptionPane.getFrameForComponent(this), apluggablepanelinterface, null);
            return;
        }
    }

    /**
     * Pending edits in the search panel are applied first, so the saved view includes them. A view
     * with code 0, as defaultSearchView has, gets the localized new-view name. The save dialog
     * gets its own SearchPanel filled with the accessible users.
     */
    private void showSaveSearchDialog() {
        searchDialogPanel.applyChanges(true);
        SearchView tempView = new SearchView(searchDialogPanel.getSearchView());
        if (tempView.code == 0) {
            tempView.name = LocaleUtils.getString("Resources/LocaleInfo", "New_Search_View");
        }
        SearchPanel panel = new SearchPanel(moduleContext);
        panel.setUsers((UserInfoData[]) getAccessibleUserList().toArray(new UserInfoData[getAccessibleUserList().size()]));
        new SearchSaveDialog(OptionPane.getFrameForComponent(this), false, tempView, panel, null, null, mainPanel, moduleContext)
                .showDialog(moduleContext.getDesktopExtensions().getGlassPaneParent(this), false);
    }

    /**
     * Opens a fresh contact search dialog with its own SearchPanel filled with the accessible
     * users, reporting to mainPanel.
     */
    private void showAdvancedSearchDialog() {
        SearchPanel searchpanel = new SearchPanel(moduleContext);
        searchpanel.setUsers((UserInfoData[]) getAccessibleUserList().toArray(new UserInfoData[getAccessibleUserList().size()]));
        new ContactSearchDialog(OptionPane.getFrameForComponent(this), false, searchpanel, SearchViewType.CONTACT, null, null, null, mainPanel,
                moduleContext).showDialog(moduleContext.getDesktopExtensions().getGlassPaneParent(this), false);
    }

    /**
     * Fixed commands are compared by reference with ==, and commands that carry data after a
     * prefix (CategoryTypeAction, SendEmailAction, CallToAction, MoveAction, DuplicateAction,
     * GroupByAction) use startsWith. Commands that match no branch are ignored.
     */
    public void actionPerformed(ActionEvent actionevent) {
        String actionCommand = actionevent.getActionCommand();
        if (actionCommand == "FindToggleButtonAction") {
            advancedSearchButton.doClick();
        } else if (actionCommand == "ShowDetailPaneAction") {
            if (detailToggleButton.isVisible()) {
                detailToggleButton.doClick();
            }
        } else if (actionCommand == "DetailPaneLocationAction") {
            if (rightItem.isSelected()) {
                contactListPanel.getPersistentSplitPane().setDetailOrientation(JSplitPane.HORIZONTAL_SPLIT);
            } else {
                contactListPanel.getPersistentSplitPane().setDetailOrientation(JSplitPane.VERTICAL_SPLIT);
            }
        } else if (actionCommand == "ShareAction") {
            showShareDialog();
        } else if (actionCommand == "ShowAction") {
            basicViewButton.doClick();
        } else if (actionCommand == "ShowAction2") {
            detailedViewButton.doClick();
        } else if (actionCommand == "FindAction") {
            applySearchText(false);
        } else if (actionCommand == "QuickFindAction") {
            applySearchText(true);
        } else if (actionCommand == "ViewTypeAction") {
            if (suppressActionEvents) {
                return;
            }
            // A null item is treated like the separator.
            Object obj = viewCombo.getSelectedItem();
            if (obj == null || obj.equals("SEPARATOR")) {
                suppressActionEvents = true;
                viewCombo.setSelectedIndex(selectedViewIndex);
                suppressActionEvents = false;
                return;
            }
            selectedViewIndex = viewCombo.getSelectedIndex();
            refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        } else if (actionCommand == "CategoryViewTypeAction") {
            if (suppressActionEvents) {
                return;
            }
            // Any category index is accepted, since the category combo holds no separator.
            selectedCategoryIndex = categoryCombo.getSelectedIndex();
            refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        } else if (actionCommand == "NewAction" || actionCommand == "NewContactAction") {
            openNewContactWindow(actionevent, false);
        } else if (actionCommand == "NewGroupAction") {
            openNewContactWindow(actionevent, true);
        } else if (actionCommand == "NewDefaultContactAction") {
            // -1 makes openContactWindow use the default contact type from the preferences.
            openContactWindow(null, -1, null, false, true);
        } else if (actionCommand == "NewPersonalContactAction") {
            // Clears the menu selection path, closing any open menu, before the window opens.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            openContactWindow(null, 1, null, false, true);
        } else if (actionCommand == "NewBusinessContactAction") {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            openContactWindow(null, 2, null, false, true);
        } else if (actionCommand == "EditContactAction") {
            onEditAction(actionevent);
        } else if (actionCommand == "EMailBusinessAction") {
            onSendBusinessEmail(actionevent);
        } else if (actionCommand == "EMailHomeAction") {
            onHomeEmailAction(actionevent);
        } else if (actionCommand == "EMailPersonalAction") {
            onPersonalEmailAction(actionevent);
        } else if (actionCommand == "EMailAction") {
            onSendEmailAll(actionevent);
        } else if (actionCommand == "BusinessWebAction") {
            onBusinessWebAction(actionevent);
        } else if (actionCommand == "PersonalWebAction") {
            onPersonalWebAction(actionevent);
        } else if (actionCommand == "CategoryAction") {
            onCategoryAction(actionevent);
        } else if (actionCommand.startsWith("CategoryTypeAction")) {
            // The text after "CategoryTypeAction" is the category to add to every selected
            // contact.
            assignCategories(getSelectedContacts(), actionCommand.substring("CategoryTypeAction".length()), true);
        } else if (actionCommand == "FollowUpAction") {
            onFollowUpAction(actionevent);
        } else if (actionCommand == "HistoryAction") {
            onHistoryAction(actionevent);
        } else if (actionCommand == "ExportToExcelAction") {
            contactListPanel.getContactTable().exportToExcel(this, moduleContext.getDesktopExtensions().getGlassPaneParent(this));
        } else if (actionCommand == "ExportAction") {
            new ExportDialog(OptionPane.getFrameForComponent(this), false, globalPool, moduleContext)
                    .showDialog(moduleContext.getDesktopExtensions().getGlassPaneParent(this), true);
        } else if (actionCommand == "NameDisplayMode1Action") {
            setNameDisplayMode(0);
        } else if (actionCommand == "NameDisplayMode2Action") {
            setNameDisplayMode(1);
        } else if (actionCommand == "NameDisplayMode3Action") {
            setNameDisplayMode(2);
        } else if (actionCommand == "NameDisplayMode4Action") {
            setNameDisplayMode(3);
        } else if (actionCommand == "NameDisplayMode5Action") {
            setNameDisplayMode(4);
        } else if (actionCommand == "LinksAction") {
            onLinksAction(actionevent);
        } else if (actionCommand == "PrintAction") {
            onPrintAction(actionevent);
        } else if (actionCommand == "ForwardAction") {
            onForwardAction(actionevent);
        } else if (actionCommand == "SaveAction") {
            // Opens the save dialog for the view now in the advanced search panel.
            showSaveSearchDialog();
        } else if (actionCommand == "SavedSearchAction") {
            if (suppressActionEvents) {
                return;
            }
            Object obj = savedSearchCombo.getSelectedItem();
            if (obj == null || obj.equals("SEPARATOR")) {
                suppressActionEvents = true;
                savedSearchCombo.setSelectedIndex(selectedSavedSearchIndex);
                suppressActionEvents = false;
                return;
            }
            // The last entry opens the view customization dialog.
            if (savedSearchCombo.getSelectedIndex() == savedSearchCombo.getItemCount() - 1) {
                savedSearchCombo.setSelectedIndex(selectedSavedSearchIndex);
                showAdvancedSearchDialog();
            } else {
                selectedSavedSearchIndex = savedSearchCombo.getSelectedIndex();
                // Combo index i maps to savedSearchViews[i-1]. Index 0 (Default) passes null, which
                // restores defaultSearchView. For example, index 2 applies savedSearchViews[1].
                applySearchView(selectedSavedSearchIndex != 0 ? savedSearchViews[selectedSavedSearchIndex - 1] : null, false);
            }
        } else if (actionCommand.startsWith("SendEmailAction")) {
            onSendEmailAction(actionevent);
        } else if (actionCommand.startsWith("CallToAction")) {
            onCallToCommand(actionevent);
        } else if (actionCommand.startsWith("MoveAction")) {
            // The text after "MoveAction" must be an integer target code; it is parsed without a
            // fallback.
            moveContacts(getSelectedContacts(), currentUser.getUserCode(),
                    Integer.parseInt(actionCommand.substring("MoveAction".length())), -1);
        } else if (actionCommand.startsWith("DuplicateAction")) {
            // Same format as MoveAction, with the shown user as the first code.
            updateContactFields(getSelectedContacts(), currentUser.getUserCode(),
                    Integer.parseInt(actionCommand.substring("DuplicateAction".length())), -1);
        } else if (actionCommand.startsWith("GroupByAction")) {
            onGroupByAction(actionevent);
        } else if (actionCommand == "GroupBySortAscendingAction" || actionCommand == "GroupBySortDescendingAction") {
            onSortOrderAction(actionevent);
        } else if (actionCommand == "DeleteContactAction") {
            // Delete is passed on to the list panel, which knows the selection and its group
            // links.
            contactListPanel.onAction(actionevent);
        }

    }

    /**
     * Adds a separator and two buttons that send NewPersonalContactAction and
     * NewBusinessContactAction, which open new contacts of type 1 and type 2.
     */
    public void setupQuickLinks(JPanel jpanel, int i) {
        jpanel.add(new SeparatorLine());
        ContainerPanel containerpanel = new ContainerPanel();
        containerpanel.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        containerpanel.setLayout(new GridLayout(0, 1));
        IconButton iconbutton = new IconButton(IconButtonStyle.DEFAULT, 32);
        iconbutton.setAction(ActionFactory.createPlainAction("Resources/Contact/LocaleInfo", "Create_new_Personal_Contact", "NewPersonalContactAction", this));
        iconbutton.setIconName("AddressBook16");
        iconbutton.setHorizontalAlignment(SwingConstants.LEADING);
        containerpanel.add(iconbutton);
        iconbutton = new IconButton(IconButtonStyle.DEFAULT, 32);
        iconbutton.setAction(ActionFactory.createPlainAction("Resources/Contact/LocaleInfo", "Create_new_Business_Contact", "NewBusinessContactAction", this));
        iconbutton.setIconName("AddressBook16");
        iconbutton.setHorizontalAlignment(SwingConstants.LEADING);
        containerpanel.add(iconbutton);
        jpanel.add(containerpanel);
    }

    /**
     * Checks without the lock first; on first use loadContactLists builds the list under the lock,
     * and the second check there keeps two threads from building it twice.
     */
    public List getAccessibleUserList() {
        if (accessibleUserList == null) {
            synchronized (accessibleUserListLock) {
                if (accessibleUserList == null) {
                    return loadContactLists();
                }
            }
        }
        return accessibleUserList;
    }

    /**
     * Built once from the preferences and currentUserCode, so the first call must come after
     * initialize has set that code; the entry is kept afterwards.
     */
    UserInfoData getMyUserInfo() {
        if (myAddressBookUser == null) {
            myAddressBookUser = new UserInfoData(0, currentUserCode,
                    LocaleUtils.getString("Resources/LocaleInfo", "My_Address_Book"),
                    (new StringBuilder())
                            .append(userPreferenceData.firstName)
                            .append(' ').append(userPreferenceData.lastName)
                            .toString(),
                    userPreferenceData.handle,
                    null, 0,
                    "", 2, 0);
        }
        return myAddressBookUser;
    }

    /**
     * Before loadContactLists has stored an access list, the preferences are asked. Afterwards the
     * stored list is searched, and users not in it get new UserAccess(j, 0, null).
     */
    UserAccess getUserAccess(int i, int j) {
        UserAccess auseraccess[] = accessibleUsers;
        if (auseraccess == null) {
            return userPreferenceData.getUserAccess(i, j, true);
        }
        for (int k = 0; k < auseraccess.length; k++) {
            if (auseraccess[k].userCode == j) {
                return auseraccess[k];
            }
        }

        return new UserAccess(j, 0, null);
    }

    CategoryData[] getCategoryArray() {
        return categoryData;
    }

    /**
     * Under accessibleUserListLock it refreshes the categories, the saved views and the category
     * toolbar button, builds the user list, hands it to the contact list panel and then publishes
     * it in accessibleUserList.
     */
    ArrayList loadContactLists() {
        ArrayList arraylist;
        synchronized (accessibleUserListLock) {
            categoryData = moduleContext.getUserPreferenceData().getCategoryData(CategoryData.ViewType.CONTACT);
            savedSearchViews = userPreferenceData.getSearchViews(SearchViewType.CONTACT);
            categoryToolbarButton.setCategories(categoryData);
            arraylist = new ArrayList();
            // Only gold users see shared books; for others the list holds only My Address Book,
            // and accessibleUsers keeps its previous value.
            if (userPreferenceData.isGoldUser("GOLD1", false, null, null)) {
                UserInfoData auserinfodata[] = moduleContext.getMessengerModule().getUserInfoData(
                        MessengerModuleInterface.UserInfoType.UVCLIST);
                accessibleUsers = userPreferenceData.getUserAccessList(0);
                for (int k = 0; k < accessibleUsers.length; k++) {
                    for (int l = 0; l < auserinfodata.length; l++) {
                        if (auserinfodata[l].getUserCode() != accessibleUsers[k].userCode) {
                            continue;
                        }
                        auserinfodata[l].setAccessType(accessibleUsers[k].accessType);
                        // The access type is copied to the user, and books whose low four access
                        // bits are not 2 get the localized read-only tag after the name, so an
                        // access type of 0x01 marks the book read-only.
                        if ((accessibleUsers[k].accessType & 0xf) != 2) {
                            auserinfodata[l]
                                    .setName((new StringBuilder())
                                            .append(auserinfodata[l].toString())
                                            .append(' ')
                                            .append(LocaleUtils.getString(
                                                    "Resources/Contact/LocaleInfo",
                                                    "(Read_Only)")).toString());
                        }
                        arraylist.add(auserinfodata[l]);
                    }

                }

            }
            Collections.sort(arraylist);
            // Inserted after the sort, so My Address Book always comes first whatever its name
            // sorts as.
            arraylist.add(0, getMyUserInfo());
            contactListPanel.setContactList(arraylist);
            accessibleUserList = arraylist;
        }
        return arraylist;
    }

    /**
     * Joins the given users' codes with commas, then appends codes cached in contactDataManager
     * that are not already listed. Example: shown user 7 with cached users 7 and 12 gives "7,12".
     * The list goes to the server only when it changed.
     */
    private void updateActiveUsers(List list, ArrayList arraylist, boolean flag) {
        ArrayList arraylist1 = new ArrayList();
        StringBuilder stringbuilder = new StringBuilder();
        synchronized (userInfoLock) {
            userInfoArray = (UserInfoData[]) list.toArray(new UserInfoData[list.size()]);
            for (int i = 0; i < userInfoArray.length; i++) {
                arraylist1.add(Integer.valueOf(userInfoArray[i].getUserCode()));
                if (i > 0) {
                    stringbuilder.append(',');
                }
                stringbuilder.append(userInfoArray[i].getUserCode());
            }

        }
        // Users still held in the cache are reported too, even though they are no longer shown.
        Integer ainteger[] = contactDataManager.getCachedUserCodes();
        for (int j = 0; j < ainteger.length; j++) {
            if (!arraylist1.contains(ainteger[j])) {
                if (stringbuilder.length() > 0) {
                    stringbuilder.append(',');
                }
                stringbuilder.append(ainteger[j].intValue());
            }
        }

        // Tell the server only when the set of shown users changed.
        if (!activeUserList.equals(stringbuilder.toString())) {
            activeUserList = stringbuilder.toString();
            // Offline, the new list is stored but not sent, and it is not sent later unless it
            // changes again.
            if (!globalPool.isWorkingOffline()) {
                RemoteProcedureInterface rpi = globalPool.getRemoteProcedure("GV_UpdateActiveModuleUsers_470", 2, null);
                rpi.setParamValue(0, (short) 0);
                rpi.setParamValue(1, activeUserList);
                rpi.executeSqlNoWait(2);
                rpi.close();
            }

        }

    }

    /**
     * Sends mainPanel a made-up COMPONENT_SHOWN event, so its handling for being shown runs again
     * while the panel is visible.
     */
    public void onWakeupFromSystray() {
        if (isShowing()) {
            mainPanel
                    .componentShown(new ComponentEvent(
                            mainPanel, ComponentEvent.COMPONENT_SHOWN));
        }
    }

    public ModuleActionComponentsInterface getModuleActionComponentsInterface() {
        return this;
    }

    public String getTitle() {
        return LocaleUtils.getString("Resources/Contact/LocaleInfo", "ContactModuleTitle");
    }

    /**
     * Tab and medium views use the tab icon, the special view its own icon, and the dual, mini and
     * large views the special view icon scaled to 32 by 32. Any other type gets the small icon.
     */
    public ImageIcon getModuleIcon(PluggableModulePanelInterface.IconType icontype) {
        if (icontype == PluggableModulePanelInterface.IconType.TABVIEW
                || icontype == PluggableModulePanelInterface.IconType.MEDIUM) {
            return IconLoader.getIcon("TabViewABIcon");
        }
        if (icontype == PluggableModulePanelInterface.IconType.SPCIALVIEW) {
            return IconLoader.getIcon("SpecialViewABIcon");
        }
        if (icontype == PluggableModulePanelInterface.IconType.DUALVIEW
                || icontype == PluggableModulePanelInterface.IconType.MINIVIEW
                || icontype == PluggableModulePanelInterface.IconType.LARGE) {
            return ImageScaler.scale(
                    IconLoader.getIcon("SpecialViewABIcon"), 32, 32, true);

        } else {
            return IconLoader.getIcon("SmallABIcon");
        }
    }

    public PluggableModulePanelInterface getModulePanel() {
        return this;
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    public ComponentListener getPanelListener() {
        return mainPanel;
    }

    public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType pluggablepaneltype) {
        return null;
    }

    public void uninstallModule() {
    }

    public boolean canCloseAndExit() {
        return true;
    }

    public JPanel[] getDashboardPanels(boolean flag) {
        return null;
    }

    /**
     * Opens through openContactWindow with a blank record that carries the item's code and owner,
     * so an open window for that code is reused. It returns true whatever openContactWindow
     * returns.
     */
    public boolean openItem(ModuleItemData moduleitemdata, Runnable runnable) {
        openContactWindow(new ContactInfoDetails(moduleitemdata.getTableRefCode(), moduleitemdata.getOwnerUserCode(), 0, "", "", "",
                "", "", "", 0, false, false, false, "", 0, null, null,
                0), -1, null, false, false);
        return true;
    }

    /**
     * Returns false and deletes nothing.
     */
    public boolean deleteItems(ModuleItemData amoduleitemdata[], Runnable runnable) {
        return false;
    }

    /**
     * Only contacts in the shown user's cache are found, and obj is cast to ContactInfoData to
     * read its code. A contact not found gives null.
     */
    public ContactInfoNodeData getContactInfoNode(Object obj, ContactInfoNodeData.ContactInfoNodeType contactinfonodetype) {
        ContactInfoDetails contactinfodetails = findContactByCode(((ContactInfoData) obj).getCode(), getCachedContacts());
        if (contactinfodetails != null) {
            return contactinfodetails.findNode(contactinfonodetype);
        } else {
            return null;
        }
    }

    public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData amoduleitemdata[]) {
        return null;
    }

    public void prepareForOfflineOnline(boolean flag) {
    }

    public void onWorkingOfflineOnline(boolean flag) {
    }

    ContactFilter createContactListLoader() {
        return new ContactFilter(this);
    }

    /**
     * Gives every contact the same value, so three contacts and "x" become {"x", "x", "x"}, all
     * written to field code i.
     */
    void updateContactFields(ContactInfoDetails acontactinfodetails[], String s, int i) {
        String as[] = new String[acontactinfodetails.length];
        for (int j = 0; j < acontactinfodetails.length; j++) {
            as[j] = s;
        }

        updateContactFieldsArray(acontactinfodetails, as, i);
    }

    /**
     * as[n] belongs to acontactinfodetails[n], and one background FieldUpdateEdit handles the
     * whole batch. Unlike the four-argument updateContactFields, no wait cursor is set.
     */
    void updateContactFieldsArray(ContactInfoDetails acontactinfodetails[], String as[], int i) {
        moduleContext.getThreadPool().invokeInBackground(new FieldUpdateEdit(this, acontactinfodetails, as, i, true));
    }
}
