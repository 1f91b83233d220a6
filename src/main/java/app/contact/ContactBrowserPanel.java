/*
 * Shows a contact book as a tree table beside a detail preview, with an alphabet strip that
 * filters by initial and a status line that counts records. Reloads go through
 * loadContactsInBackground, which hands a TreeRefresher to the application's thread pool, while
 * updateResults rebuilds the tree synchronously from batches of rows. A refresh asked for while
 * the panel is hidden only sets needsRefresh, and onActivated runs it later. Expanded groups are
 * saved before reloads and restored afterwards, keyed by group-by mode and user. applyTableStyle
 * reads both properties and contactBook, so applyProperties must set properties before
 * loadContactBook runs.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.UserInfoData;
import com.uvc.ui.AlphabetList;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.ContactDisplayModel;
import com.uvc.ui.ContactSelectionModel;
import com.uvc.ui.ContactTable;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.FieldLabel;
import com.uvc.ui.ThemeUtils;
import com.uvc.ui.render.RowRenderer;
import com.uvc.ui.tree.ContactNode;
import com.uvc.ui.split.PersistentSplitPane;
import com.uvc.border.EdgeBorder;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.Utils;

import shared.ContactBookConfig;
import addressbook.ContactColumnHeader;
import model.ContactGroupLink;
import ext.scroll.BackgroundScrollPane;
import util.ColorParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public final class ContactBrowserPanel extends JPanel implements ActionListener, KeyListener, TreeSelectionListener {
	AbstractApplication application;
	GlobalPoolInterface globalPool;
	ContactModulePanel actions;
	private Frame frame;
	/**
	 * Set when a refresh arrives while the panel is not showing, cleared as each background load
	 * starts, and checked by onActivated.
	 */
	private boolean needsRefresh;
	ContactSelectionModel selectionModel;
	ContactDisplayModel displayModel;
	ContactTreeModel treeModel;
	ContactTreeTable contactTable;
	ContactPreviewPanel detailPanel;
	AlphabetList alphabetList;
	JScrollPane listScroll;
	ContactColumnHeader columnHeader;
	BackgroundScrollPane tableScroll;
	JPanel leftPanel;
	JPanel rightPanel;
	FieldLabel countLabel;
	private ContainerPanel statusPanel;
	/**
	 * Stays false until restoreExpandedNodes reads the stored state, and saveExpandedNodes does
	 * nothing while it is false, so a stored state is not overwritten before it has been applied.
	 * showContact resets it for the next user.
	 */
	private boolean collapsedNodesLoaded = false;
	/**
	 * The record count that isSelectionChanged compares with the tree model's current node count.
	 */
	int lastRecordCount = 0;
	/**
	 * Expanded state kept only in memory, used in place of the stored preference when the node
	 * count differs from lastRecordCount.
	 */
	private String expandedNodesState;
	/**
	 * True from the first updateResults call of a batch until the call that ends it.
	 */
	private boolean loading = false;
	/**
	 * Selection captured at the start of an updateResults batch and handed to the reload that ends
	 * the batch.
	 */
	private ContactInfoDetails[] cachedContacts = null;
	/**
	 * Rows gathered across the updateResults calls of one batch; the tree is rebuilt from all of
	 * them each time.
	 */
	private final List loadedContacts = new ArrayList();
	private long lastRefreshTime = 0;
	private String pendingTitle;
	private JPanel mainPanel;
	private JSplitPane splitPane;
	private Properties properties;
	private boolean useDefaultBackground;
	/**
	 * Null means no filter. Otherwise it holds the trimmed letter from the alphabet strip, and
	 * matchesFilter compares only its first character.
	 */
	String alphabetFilter = null;
	/**
	 * User id from the global pool, compared in showContact to tell whether another user's
	 * contacts are on screen.
	 */
	private int currentUserId;
	UserInfoData currentUser;
	ContactBookConfig contactBook;

	/**
	 * The cast works only if the OrientationSplitPane built in initLayout is a
	 * PersistentSplitPane.
	 */
	PersistentSplitPane getPersistentSplitPane() {
		return (PersistentSplitPane) splitPane;
	}

	public ContactBrowserPanel(final Frame frame, final GlobalPoolInterface globalPool, final ContactModulePanel actions, final AbstractApplication application) {
		this.application = application;
		this.globalPool = globalPool;
		this.actions = actions;
		this.frame = frame;
		// Must run first, because it creates mainPanel and splitPane, which later lines here use.
		this.initLayout();
		this.listScroll = SwingPluggableExtensions.createScrollPane();
		this.alphabetList = new AlphabetList();
		this.listScroll.setViewportView(this.alphabetList);
		this.listScroll.setBorder(new EdgeBorder(false, true, false, true, null));
		// Index 0 is the localized All entry, which AlphabetSelectionListener treats as no filter.
		// Each letter of the localized alphabet string follows in order.
		final List al = new ArrayList(30);
		al.add(LocaleUtils.getString("Resources/LocaleInfo", "All"));
		final String s = LocaleUtils.getString("Resources/Contact/LocaleInfo", "RolodexAlpahbet");
		for (int i = 0; i < s.length(); i++) {
			// Letters are padded with spaces for display, and the listener trims them back, so " B
			// " yields the filter "B".
			al.add(" " + s.charAt(i) + " ");
		}
		this.alphabetList.setItems(al);
		this.alphabetList.setCellRenderer(new AlphabetCellRenderer(this));
		// Index 0 is selected before the listener is added, so this first selection does not
		// trigger a refresh.
		this.alphabetList.setSelectedIndex(0);
		this.alphabetList.addListSelectionListener(new AlphabetSelectionListener(this));
		this.tableScroll = new BackgroundScrollPane();
		this.tableScroll.setPreferredSize(new Dimension(175, 50));
		this.tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		(this.statusPanel = new ContainerPanel(false)).setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
		this.countLabel = new FieldLabel(1);
		this.countLabel.setText(" ");
		this.statusPanel.add(this.countLabel);
		this.mainPanel.add(this.statusPanel, "South");
		this.detailPanel = new ContactPreviewPanel(actions, application);
		// The table and the detail panel stand side by side. OrientationSplitPane.setOrientation puts
		// the table, the list and the detail panel into the side panels (mirrored for right-to-left
		// locales).
		this.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		this.needsRefresh = false;
		// The model needs the panel, the table is built over the model, and initEditors then needs
		// the table, so the order is fixed.
		this.treeModel = new ContactTreeModel(this);
		this.contactTable = new ContactTreeTable(this, this.treeModel);
		this.treeModel.initEditors(this.contactTable);
		this.contactTable.setDefaultRenderer(DateNode.class, new RowRenderer());
		this.columnHeader = new ContactColumnHeader(this.treeModel.columns, this.application, 0);
		this.contactTable.setTableHeader(this.columnHeader);
		this.tableScroll.setViewportView(this.contactTable);
		this.columnHeader.setScrollPane(this.tableScroll);
		// The panel itself handles the table's keys and the tree's selection changes.
		this.contactTable.addKeyListener(this);
		this.contactTable.getTree().addTreeSelectionListener(this);
	}

	public boolean requestFocusInWindow() {
		return this.contactTable.requestFocusInWindow();
	}

	/**
	 * JPanel's constructor calls updateUI before the fields here are set, which is why
	 * alphabetList can still be null.
	 */
	public void updateUI() {
		super.updateUI();
		if (this.alphabetList != null) {
			this.alphabetList.setBackground(ThemeUtils.getThemeColors()[1]);
		}
	}

	/**
	 * Uses the contact book's colour slot 1 first, then the AddressBookBackgroundColor4 property,
	 * then white but only when b is true. With b false the result can be null.
	 */
	private Color resolveBackgroundColor(final boolean b) {
		Color color = ContactBookConfig.getColor(this.contactBook.colorSettings, 1);
		if (color == null) {
			color = ColorParser.parseColor(this.properties.getProperty("AddressBookBackgroundColor4"));
		}
		if (color == null && b) {
			color = Color.white;
		}
		return color;
	}

	/**
	 * With b false the settings are only stored; applyTableStyle and the refresh run only when b
	 * is true.
	 */
	public void applyProperties(final Properties properties, final boolean useDefaultBackground, final boolean b) {
		this.properties = properties;
		this.useDefaultBackground = useDefaultBackground;
		if (b) {
			this.applyTableStyle();
			this.onRefresh(RefreshScreenInterface.RefreshType.NORMAL);
		}
	}

	public void reloadContacts() {
		this.detailPanel.refresh();
		this.contactTable.applyColumnSettings(this.contactBook.columnSettings, 10);
		this.applyTableStyle();
	}

	private void applyTableStyle() {
		// 1 = vertical lines, 2 = horizontal lines, 3 = both
		this.contactTable.setShowVerticalLines(this.contactBook.gridLineMode == 1 || this.contactBook.gridLineMode == 3);
		this.contactTable.setShowHorizontalLines(this.contactBook.gridLineMode == 2 || this.contactBook.gridLineMode == 3);
		// Grid colour comes from colour slot 2. Failing that, the background colour is passed
		// through ThemeUtils.adjustBrightness with 0.85, and only when no background colour
		// resolves is the look-and-feel table grid colour used.
		Color color = ContactBookConfig.getColor(this.contactBook.colorSettings, 2);
		if (color == null) {
			final Color background = this.resolveBackgroundColor(false);
			if (background != null) {
				color = ThemeUtils.adjustBrightness(background, 0.85f);
			} else {
				color = UIManager.getColor("Table.gridColor");
			}
		}
		this.contactTable.setGridColor(color);
		final String property = this.properties.getProperty("AddressBookBackground4");
		final int a = ColorParser.parseInt(this.properties.getProperty("AddressBookBackgroundPos4"));
		// The background image and its position value both come from properties; the position text
		// is read through ColorParser.parseInt.
		this.tableScroll.setBackgroundImage(NetworkUtils.loadImage(this.useDefaultBackground, property, this.getClass()), a, this.contactTable);
		this.tableScroll.setBackgroundColor(this.resolveBackgroundColor(true));
	}

	public void applyLayout(final PluggableModuleInterface.LayoutType layoutType, final boolean b, final boolean b2) {
		// Restores the table/detail divider from the local user store under a fixed key; b2 is
		// passed straight to loadLayout.
		this.getPersistentSplitPane().loadLayout(this.contactBook.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE), "ContactDetailSplitPane_2", true, b2);
	}

	/**
	 * Must run before any method that reads contactBook or currentUser, such as applyTableStyle or
	 * saveExpandedNodes. Column layout comes from the remote store.
	 */
	public void loadContactBook(final ContactBookConfig contactBook, final UserInfoData currentUser) {
		this.currentUserId = this.globalPool.getUserIDCode();
		this.currentUser = currentUser;
		this.contactBook = contactBook;
		this.columnHeader.loadColumns(contactBook.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE), "ContactDetailColumns");
		this.contactTable.applyColumnSettings(contactBook.columnSettings, 10);
		this.applyTableStyle();
		this.detailPanel.setSession(contactBook);
	}

	public void showContact(final UserInfoData currentUser) {
		// Runs before currentUser is replaced, because the key it saves under contains the current
		// user's code.
		this.saveExpandedNodes();
		this.collapsedNodesLoaded = false;
		this.currentUser = currentUser;
		this.detailPanel.setCurrentUser(currentUser);
		// The header names the user only when that user differs from the one logged in; otherwise
		// it is cleared with null.
		this.tableScroll.setHeaderText((currentUser.getUserCode() != this.currentUserId) ? currentUser.getFullName() : null, true);
	}

	private boolean isSelectionChanged() {
		// A mismatch makes saveExpandedNodes and restoreExpandedNodes use the in-memory state
		// instead of the stored preference.
		return this.lastRecordCount != this.treeModel.getNodeCount();
	}

	void setContactList(final List list) {
		// Every element of list must be a UserInfoData, or toArray throws ArrayStoreException.
		final UserInfoData[] array = (UserInfoData[]) list.toArray(new UserInfoData[list.size()]);
		this.columnHeader.setContacts(array);
	}

	/**
	 * Saves the layout the user left: the split panes and the expanded groups.
	 */
	void saveProperties() {
		this.getPersistentSplitPane().saveLayout();
		this.detailPanel.saveSplitPosition();
		this.saveExpandedNodes();
	}

	public void onClose() {
		// Clears the column header, then saves the same layout state as saveProperties.
		this.columnHeader.clear();
		this.getPersistentSplitPane().saveLayout();
		this.detailPanel.saveSplitPosition();
		this.saveExpandedNodes();
	}

	public void refreshDetail() {
		this.detailPanel.clearCache();
	}

	ContactTable getContactTable() {
		return this.contactTable;
	}

	private void initLayout() {
		this.mainPanel = new JPanel();
		this.splitPane = new OrientationSplitPane(this);
		this.leftPanel = new ContainerPanel();
		this.rightPanel = new ContainerPanel();
		this.setLayout(new BorderLayout());
		this.mainPanel.setLayout(new BorderLayout());
		// A resize weight of 1.0 gives all extra width to the left component when the panel grows.
		this.splitPane.setResizeWeight(1.0);
		this.splitPane.setContinuousLayout(true);
		this.leftPanel.setLayout(new BorderLayout());
		this.splitPane.setLeftComponent(this.leftPanel);
		this.rightPanel.setLayout(new BorderLayout());
		this.splitPane.setRightComponent(this.rightPanel);
		this.mainPanel.add(this.splitPane, "Center");
		this.add(this.mainPanel, "Center");
	}

	boolean matchesFilter(final ContactInfoDetails contactInfoDetails) {
		// With no filter every contact passes; with a filter, an empty name never does.
		if (this.alphabetFilter == null) {
			return true;
		}
		if (contactInfoDetails.toString().length() == 0) {
			return false;
		}
		// Example: filter "B" and name "bob" give "B", which matches. The second test compares the
		// letter after Utils.stripAccents, so an accented initial gets a second chance to match.
		final String s = Character.toString(Character.toUpperCase(contactInfoDetails.toString().charAt(0)));
		return s.charAt(0) == this.alphabetFilter.charAt(0) || Utils.stripAccents(s).charAt(0) == this.alphabetFilter.charAt(0);
	}

	public void actionPerformed(final ActionEvent actionEvent) {
	}

	void disableMenuItem(final JCheckBoxMenuItem checkBoxMenuItem) {
		checkBoxMenuItem.setEnabled(false);
	}

	void onAction(final ActionEvent actionEvent) {
		this.performAction();
	}

	/**
	 * Cancels any cell edit first so a pending edit is not applied to rows being removed. Group-by
	 * mode 1 asks for confirmation when a selected contact sits inside a group and otherwise
	 * deletes the selection. Mode 4 splits the selection into contacts to delete and group links
	 * to remove. Any other mode deletes the selection directly.
	 */
	void performAction() {
		if (this.contactTable.isEditing()) {
			this.contactTable.getCellEditor().cancelCellEditing();
		}
		if (this.actions.getGroupByMode() == 1) {
			final TreePath[] selectionPaths = this.contactTable.getTree().getSelectionPaths();
			if (selectionPaths != null && selectionPaths.length != 0) {
				// Index-aligned with selectionPaths; rows that are not contacts leave null slots
				// for ContactActionTask.
				final ContactInfoDetails[] array = new ContactInfoDetails[selectionPaths.length];
				for (int i = 0; i < selectionPaths.length; ++i) {
					if (selectionPaths[i].getLastPathComponent() instanceof ContactListEntry) {
						array[i] = ((ContactListEntry) selectionPaths[i].getLastPathComponent()).contact;
					}
				}
				boolean b = false;
				for (int j = 0; j < selectionPaths.length; ++j) {
					if (selectionPaths[j].getLastPathComponent() instanceof ContactListEntry) {
						if (((ContactListEntry) selectionPaths[j].getLastPathComponent()).getParent() != this.treeModel.getRoot()) {
							b = true;
							break;
						}
					}
				}
				// At least one selected contact is under a group rather than the root, so
				// ContactActionTask runs once the dialog closes.
				if (b) {
					final ConfirmationDialog confirmationDialog = new ConfirmationDialog(DialogUtils.getFrameForComponent(this), false, 1);
					final ContactActionTask contactActionTask = new ContactActionTask(this, confirmationDialog, array, selectionPaths);
					confirmationDialog.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), contactActionTask, true);
				} else {
					this.actions.deleteContacts(this.getSelectedContacts(), new ContactGroupLink[0], this.currentUser.getUserCode());
				}
			}
		} else if (this.actions.getGroupByMode() == 4) {
			// Collect plain contacts and group links separately
			final List cachedContactNodes = this.actions.getCachedContactNodes();
			final ArrayList list = new ArrayList();
			final ArrayList list2 = new ArrayList();
			final TreePath[] selectionPaths2 = this.contactTable.getTree().getSelectionPaths();
			if (selectionPaths2 == null || selectionPaths2.length == 0) {
				return;
			}
			for (int k = 0; k < selectionPaths2.length; ++k) {
				ContactListEntry contactListEntry = null;
				GroupNode groupNode = null;
				if (selectionPaths2[k].getLastPathComponent() instanceof ContactListEntry) {
					contactListEntry = (ContactListEntry) selectionPaths2[k].getLastPathComponent();
				} else {
					if (!(selectionPaths2[k].getLastPathComponent() instanceof GroupNode)) {
						continue;
					}
					contactListEntry = ((GroupNode) selectionPaths2[k].getLastPathComponent()).contact;
				}
				if (contactListEntry.getParent() instanceof GroupNode) {
					groupNode = (GroupNode) contactListEntry.getParent();
				}
				// Counts the active group links in the cached list that belong to this contact.
				// The cached list must hold only ContactGroupLink objects for the typed iterator.
				int n = 0;
				final Iterator<ContactGroupLink> iterator = cachedContactNodes.iterator();
				while (iterator.hasNext()) {
					final ContactGroupLink contactGroupLink = iterator.next();
					if (contactGroupLink.isActive() && contactListEntry.contact.getCode() == contactGroupLink.contactCode) {
						++n;
					}
				}
				// At the root, a contact shown on the root that has any active link loses the link
				// with group code 0; otherwise the contact is deleted. Inside group G, a
				// root-shown contact, or one with more than one link, e.g. n = 2, loses only its
				// link to G; with n = 1 and not root-shown it is deleted.
				if (groupNode == null) {
					if (contactListEntry.contact.isShowOnRootContact() && n != 0) {
						list2.add(new ContactGroupLink(0, 0, contactListEntry.contact.getCode(), 0));
					} else {
						list.add(contactListEntry.contact);
					}
				} else if (contactListEntry.contact.isShowOnRootContact() || n > 1) {
					list2.add(new ContactGroupLink(0, 0, contactListEntry.contact.getCode(), groupNode.contact.contact.getCode()));
				} else {
					list.add(contactListEntry.contact);
				}
			}
			// Calls deleteContacts only when at least one contact or link was collected.
			if (list.size() > 0 || list2.size() > 0) {
				final ContactInfoDetails[] array2 = new ContactInfoDetails[list.size()];
				list.toArray(array2);
				final ContactGroupLink[] array3 = new ContactGroupLink[list2.size()];
				list2.toArray(array3);
				this.actions.deleteContacts(array2, array3, this.currentUser.getUserCode());
			}
		} else {
			this.actions.deleteContacts(this.getSelectedContacts(), new ContactGroupLink[0], this.currentUser.getUserCode());
		}
	}

	void onContactUpdate(final ContactInfoDetails contactInfoDetails, final boolean b) {
	}

	void onIndexChanged(final int n) {
	}

	void onSizeChanged(final int n, final int n2) {
	}

	void handlePopup(final MouseEvent mouseEvent) {
		if (mouseEvent.isPopupTrigger()) {
			final Point point = mouseEvent.getPoint();
			ContactInfoDetails contactInfoDetails = null;
			if (mouseEvent.getComponent() == this.contactTable) {
				final int rowAtPoint = this.contactTable.rowAtPoint(point);
				// Right-clicking an unselected row moves the selection there only when at most one
				// row is selected, so a multi-selection survives for the menu.
				if (rowAtPoint != -1 && rowAtPoint != this.contactTable.getSelectedRow() && this.contactTable.getSelectedRowCount() <= 1) {
					this.contactTable.getTree().setSelectionPath(this.contactTable.getTree().getPathForRow(rowAtPoint));
				}
				// The menu's contact is the row under the pointer, whether a contact entry or a
				// group node's own contact. Other components use the current selection instead.
				if (rowAtPoint != -1) {
					final TreePath pathForRow = this.contactTable.getTree().getPathForRow(rowAtPoint);
					if (pathForRow != null && pathForRow.getLastPathComponent() instanceof ContactListEntry) {
						contactInfoDetails = ((ContactListEntry) pathForRow.getLastPathComponent()).contact;
					} else if (pathForRow != null && pathForRow.getLastPathComponent() instanceof GroupNode) {
						contactInfoDetails = ((GroupNode) pathForRow.getLastPathComponent()).contact.contact;
					}
				}
			} else {
				contactInfoDetails = this.getSelectedContact();
			}
			this.actions.showPopupMenu(mouseEvent, contactInfoDetails);
		}
	}

	/**
	 * Uses the lead selection path. A group node yields its entry's contact, and any other node
	 * gives null.
	 */
	ContactInfoDetails getSelectedContact() {
		final TreePath selectionPath = this.contactTable.getTree().getSelectionPath();
		if (selectionPath != null) {
			if (selectionPath.getLastPathComponent() instanceof ContactListEntry) {
				return ((ContactListEntry) selectionPath.getLastPathComponent()).contact;
			}
			if (selectionPath.getLastPathComponent() instanceof GroupNode) {
				return ((GroupNode) selectionPath.getLastPathComponent()).contact.contact;
			}
		}
		return null;
	}

	/**
	 * Sizes a scratch array for every path, fills it only with contacts, then trims it. Example:
	 * three paths, one of them a category node, give an array of two.
	 */
	ContactInfoDetails[] getSelectedContacts() {
		final TreePath[] selectionPaths = this.contactTable.getTree().getSelectionPaths();
		if (selectionPaths == null || selectionPaths.length == 0) {
			return new ContactInfoDetails[0];
		}
		final ContactInfoDetails[] array = new ContactInfoDetails[selectionPaths.length];
		int n = 0;
		for (int i = 0; i < selectionPaths.length; ++i) {
			if (selectionPaths[i].getLastPathComponent() instanceof ContactListEntry) {
				array[n++] = ((ContactListEntry) selectionPaths[i].getLastPathComponent()).contact;
			} else if (selectionPaths[i].getLastPathComponent() instanceof GroupNode) {
				array[n++] = ((GroupNode) selectionPaths[i].getLastPathComponent()).contact.contact;
			}
		}
		final ContactInfoDetails[] array2 = new ContactInfoDetails[n];
		System.arraycopy(array, 0, array2, 0, n);
		return array2;
	}

	/**
	 * Same compaction as getSelectedContacts, but keeps the entries themselves; a group node
	 * contributes its own entry.
	 */
	ContactListEntry[] getSelectedNodes() {
		final TreePath[] selectionPaths = this.contactTable.getTree().getSelectionPaths();
		if (selectionPaths == null || selectionPaths.length == 0) {
			return new ContactListEntry[0];
		}
		final ContactListEntry[] array = new ContactListEntry[selectionPaths.length];
		int n = 0;
		for (int i = 0; i < selectionPaths.length; ++i) {
			if (selectionPaths[i].getLastPathComponent() instanceof ContactListEntry) {
				array[n++] = (ContactListEntry) selectionPaths[i].getLastPathComponent();
			} else if (selectionPaths[i].getLastPathComponent() instanceof GroupNode) {
				array[n++] = ((GroupNode) selectionPaths[i].getLastPathComponent()).contact;
			}
		}
		final ContactListEntry[] array2 = new ContactListEntry[n];
		System.arraycopy(array, 0, array2, 0, n);
		return array2;
	}

	/**
	 * A selected contact yields the group node it sits under. Any other selected node is returned
	 * as is and must be a ContactNode for the cast.
	 */
	ContactNode getSelectedNode() {
		final TreePath selectionPath = this.contactTable.getTree().getSelectionPath();
		if (selectionPath == null) {
			return null;
		}
		if (selectionPath.getLastPathComponent() instanceof ContactListEntry) {
			return ((ContactListEntry) selectionPath.getLastPathComponent()).getParent();
		}
		return (ContactNode) selectionPath.getLastPathComponent();
	}

	/**
	 * Mode 1 passes the selected group's name unless it is the root, mode 2 passes the node kind,
	 * and any other mode passes -1 and null.
	 */
	void notifyActionState(final boolean b) {
		String string = null;
		int nodeKind = -1;
		if (this.actions.getGroupByMode() == 1) {
			final ContactNode selectedNode = this.getSelectedNode();
			if (selectedNode != null && selectedNode != this.treeModel.getRoot()) {
				string = selectedNode.toString();
			}
		} else if (this.actions.getGroupByMode() == 2) {
			nodeKind = this.getNodeKind(this.getSelectedNode());
		}
		this.actions.openContactWindow(this.getSelectedContact(), nodeKind, string, b, true);
	}

	/**
	 * Null, the root and the localized Personal group give 1, Business gives 2, and every other
	 * node gives 3. The match is against localized text, so it depends on the current locale's
	 * names.
	 */
	int getNodeKind(final ContactNode contactNode) {
		if (contactNode == null || contactNode == this.treeModel.getRoot()) {
			return 1;
		}
		if (contactNode.toString().equals(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Personal"))) {
			return 1;
		}
		if (contactNode.toString().equals(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business"))) {
			return 2;
		}
		return 3;
	}

	/**
	 * With b true no contact is looked up and null is passed with b; otherwise the selected
	 * contact is opened.
	 */
	final void performDefaultAction(final boolean b) {
		ContactInfoDetails selectedContact = null;
		if (!b) {
			selectedContact = this.getSelectedContact();
		}
		this.actions.openContactWindow(selectedContact, -1, null, false, b);
	}

	public void onRefresh(final RefreshScreenInterface.RefreshType refreshType) {
		// A custom-field preference change only refreshes the detail panel and does not reload the
		// tree.
		if (refreshType == RefreshScreenInterface.RefreshType.UPDATEPREFCUSTOMFIELDS) {
			this.detailPanel.refresh();
		} else if (!this.isShowing()) {
			this.needsRefresh = true;
		} else {
			// Expanded state is saved only on the event thread, since it reads the table's tree.
			if (SwingUtilities.isEventDispatchThread()) {
				this.saveExpandedNodes();
			}
			this.actions.refreshSearchText();
			final ContactInfoDetails[] selectedContacts = this.getSelectedContacts();
			this.loadContactsInBackground(selectedContacts);
		}
	}

	/**
	 * The first call in a batch saves state, captures the selection and sets loading. A call with
	 * b true ends the batch by reloading in the background. Any other call rebuilds the root's
	 * children synchronously from the rows of this load so far: list holds only the rows read
	 * since the last call, and b2 marks the first of them.
	 */
	void updateResults(final boolean b, final boolean b2, final List list) {
		// While hidden, the batch is dropped and needsRefresh makes onActivated run a full reload
		// later.
		if (!this.isShowing()) {
			this.needsRefresh = true;
			return;
		}
		if (!this.loading) {
			this.saveExpandedNodes();
			this.actions.refreshSearchText();
			this.cachedContacts = this.getSelectedContacts();
			this.loading = true;
		}
		if (b) {
			this.loadedContacts.clear();
			this.loadContactsInBackground(this.cachedContacts);
			this.loading = false;
			return;
		}
		if (b2) {
			this.loadedContacts.clear();
		}
		this.loadedContacts.addAll(list);
		final List rebuildNodes = this.treeModel.rebuildNodes(true, this.loadedContacts);
		// The root's children are replaced wholesale on every call, so the tree always shows all
		// rows read so far.
		this.treeModel.getRootNode().getChildren().clear();
		this.treeModel.getRootNode().getChildren().addAll(rebuildNodes);
		this.refreshTree();
		// For example, twelve nodes show as 12 followed by the localized records-found text.
		this.countLabel.setText(Integer.toString(this.treeModel.getNodeCount()) + ' ' + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Record(s)_found"));
	}

	void refreshTree() {
		final Object[] array = {
			this.treeModel.getRoot()
		};
		// The root is the only path element, with null child indices and children, so the whole
		// tree counts as changed.
		this.treeModel.fireStructureChanged(this.treeModel, array, null, null);
	}

	private void saveExpandedNodes() {
		// Nothing is saved until restoreExpandedNodes has loaded the stored state at least once.
		if (!this.collapsedNodesLoaded) {
			return;
		}
		if (this.isSelectionChanged()) {
			this.expandedNodesState = this.contactTable.getExpandedState();
		} else {
			this.expandedNodesState = null;
			// Key example: group-by mode 1 and user code 42 give ContactCollapsedNodesLevel1-1-42.
			// Each mode and user keep separate state.
			final String key = "ContactCollapsedNodesLevel1" + "-" + this.actions.getGroupByMode() + "-" + this.currentUser.getUserCode();
			this.contactBook.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setString(null, key, this.contactTable.getExpandedState());
		}
	}

	final void restoreExpandedNodes() {
		String s;
		// Prefers the in-memory state when the node count has changed; otherwise it reads the
		// stored value, which is null if none was saved.
		if (this.isSelectionChanged() && this.expandedNodesState != null) {
			s = this.expandedNodesState;
		} else {
			// Set only on this branch, which lets saveExpandedNodes write from now on.
			this.collapsedNodesLoaded = true;
			final String key = "ContactCollapsedNodesLevel1" + "-" + this.actions.getGroupByMode() + "-" + this.currentUser.getUserCode();
			s = this.contactBook.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getString(null, key, null);
		}
		this.contactTable.restoreExpandedState(this.treeModel.getRootNode(), s);
	}

	private void loadContactsInBackground(final ContactInfoDetails[] array) {
		// Cleared first, so a later onActivated does not start a second load for the same request.
		this.needsRefresh = false;
		// The tree is about to be rebuilt, so an open editor is cancelled rather than left on a
		// row that may go away.
		if (this.contactTable.isEditing()) {
			this.contactTable.getCellEditor().cancelCellEditing();
		}
		// TreeRefresher runs on the application's thread pool.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor and this message stay until other code replaces them.
		this.countLabel.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Refreshing._Please_wait..."));
		// TreeRefresher gets the selection captured beforehand.
		this.application.getThreadPool().invokeInBackground(new TreeRefresher(this, array));
	}

	public void keyPressed(final KeyEvent keyEvent) {
		final int keyCode = keyEvent.getKeyCode();
		// The delete key is ignored for read-only users without consuming the event. When the
		// table is locked the key falls through to the Enter check.
		if (!this.contactTable.isLocked() && ThemeUtils.isDeleteKey(keyCode)) {
			if (this.actions.isUserReadOnly()) {
				return;
			}
			this.performAction();
			keyEvent.consume();
		} else if (keyCode == KeyEvent.VK_ENTER) {
			this.performDefaultAction(false);
			keyEvent.consume();
		}
	}

	public void keyReleased(final KeyEvent keyEvent) {
	}

	public void keyTyped(final KeyEvent keyEvent) {
	}

	public void onActivated(final boolean b) {
		// Runs the refresh that was deferred while the panel was hidden, saving expanded groups
		// first.
		if (b && this.needsRefresh) {
			this.saveExpandedNodes();
			this.loadContactsInBackground(this.getSelectedContacts());
		}
		this.actions.updateQuickActions();
		this.getPersistentSplitPane().updateLayout();
	}

	public void valueChanged(final TreeSelectionEvent treeSelectionEvent) {
		this.updateDetailForSelection();
		this.actions.updateQuickActions();
	}

	public void updateDetailForSelection() {
		// Skipped while the detail panel is hidden. Otherwise a null contact is passed when
		// nothing suitable is selected.
		if (this.getPersistentSplitPane().isDetailVisible()) {
			this.detailPanel.showContact(this.getSelectedContact(), this.currentUser.getUserCode());
		}
	}

	void loadNodesInBackground(final ContactListEntry[] array, final ContactNode contactNode, final boolean b) {
		// The move runs as a ContactMoveEdit on the application's thread pool, off the event
		// thread.
		final ContactMoveEdit contactMoveEdit = new ContactMoveEdit(this, array, contactNode, b, true);
		this.application.getThreadPool().invokeInBackground(contactMoveEdit);
	}
}
