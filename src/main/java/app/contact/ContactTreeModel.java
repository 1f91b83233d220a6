/*
 * Tree-table model for the contact browser. It builds a tree of contacts under one root node,
 * grouped by category, contact type, company or group links according to the owner's group-by
 * mode. It maps each row and column to a cell value, an editor and an update action. rebuildNodes
 * builds the top-level nodes and records the filtered contacts in visibleNodes, which
 * findNodeByName searches; findNode and getChildren walk the built tree. initEditors must run
 * before cells are edited, because setValueAt reads the combos and the owner's selectionModel that
 * it creates. Column indices are written as numbers throughout, so they must stay in step with the
 * order of the columns array.
 */
package app.contact;

import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.ui.ContactDisplayModel;
import com.uvc.ui.ContactSelectionModel;
import com.uvc.ui.ContactTable;
import com.uvc.ui.FieldCellEditor;
import com.uvc.ui.ListComboModel;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.ThemeUtils;
import com.uvc.ui.icon.IconLoader;
import com.uvc.ui.table.CellDecoration;
import com.uvc.ui.table.CellValue;
import com.uvc.ui.table.ColumnInfo;
import com.uvc.ui.table.ComboItemRenderer;
import com.uvc.ui.tree.ContactNode;
import com.uvc.ui.tree.TreeColumn;
import com.uvc.ui.tree.TreeTableModelBase;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;
import model.ColorIcon;
import model.ContactEntry;
import model.ContactGroupLink;
import resources.ResourceLoader;
import shared.CategoryItem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;

class ContactTreeModel
  extends TreeTableModelBase
{
  /**
   * Eighteen columns. getColumnClass, isCellEditable, getValueAt, setValueAt and initEditors refer
   * to them by position, so reordering this array changes what each of those methods does for a
   * column.
   */
  final ColumnInfo[] columns = { new ColumnInfo("Resources/LocaleInfo", "", 50, false, 0, true, null, "Follow_Up", "Follow_Up", "FollowUp", -1), new ColumnInfo("Resources/Contact/LocaleInfo", "Name", 100, 10, true), new ColumnInfo("Resources/Contact/LocaleInfo", "Home_Phone", 20, 10, true), new ColumnInfo("Resources/Contact/LocaleInfo", "Work_Phone", 20, 10, true), new ColumnInfo("Resources/Contact/LocaleInfo", "Cell_Phone", 20, 10, true), new ColumnInfo("Resources/Contact/LocaleInfo", "Email", 20, 10, true), new ColumnInfo("Resources/Contact/LocaleInfo", "Work_Email", 20, 10, false), new ColumnInfo("Resources/Contact/LocaleInfo", "Company", 20, 10, false), new ColumnInfo("Resources/MainPackage/LocaleInfo", "", 50, true, 10, true, null, "Categories", "Categories", "Categories", -1), new ColumnInfo("Resources/Contact/LocaleInfo", "URL", 20, 10, false), new ColumnInfo("Resources/Contact/LocaleInfo", "Work_URL", 20, 10, false), new ColumnInfo("Resources/Contact/LocaleInfo", "Home_Fax", 20, 10, false), new ColumnInfo("Resources/Contact/LocaleInfo", "Work_Fax", 20, 10, false), new ColumnInfo("Resources/Contact/LocaleInfo", "Pager", 20, 10, false), new ColumnInfo("Resources/Contact/LocaleInfo", "Personal/Business", 20, 10, false), new ColumnInfo("Resources/MainPackage/LocaleInfo", "", 25, false, 0, true, null, "File_Attachments", "File_Attachments", "Attachments", 1), new ColumnInfo("Resources/Contact/LocaleInfo", "Home_Email", 20, 10, false), new ColumnInfo("Resources/Contact/LocaleInfo", "Occupation", 20, 10, false) };
  /**
   * These prebuilt cells are returned for every row that needs them, so a change to one shows in
   * every such row.
   */
  private CellValue statusCell;
  final ContactBrowserPanel owner;
  /**
   * Number of contacts that passed the filter in the last rebuildNodes call. A contact placed
   * under several groups counts once.
   */
  int nodeCount = 0;
  /**
   * Holds ContactInfoDetails objects, not tree nodes: the filtered contacts, in the order
   * rebuildNodes saw them.
   */
  private ArrayList visibleNodes;
  private CellValue flagCell;
  private CellValue warningCell;
  private CellValue emptyCell;
  private CellValue attachmentCell;
  private StyledComboBox categoryCombo;
  private StyledComboBox followUpCombo;
  
  ContactTreeModel(ContactBrowserPanel panel)
  {
    super(new ContactNode(LocaleUtils.getString("Resources/Contact/LocaleInfo", "ContactModuleTitle"), null, new CellDecoration(null, null, null, null, true, true), null));
    owner = panel;
    // Column 1 holds the tree itself.
    treeColumn = 1;
    visibleNodes = new ArrayList();
    
    columns[0].icon = IconLoader.getIcon("Contact/Flagged1");
    // The category column header shows a plain colour swatch.
    columns[8].icon = new ColorIcon(new Color(204, 204, 0), 14);
    columns[15].icon = IconLoader.getIcon("Attached");
    
    emptyCell = new CellValue("", null, 0);
    // In getValueAt, priority 1 uses flagCell, priority 2 uses statusCell, marked contacts use
    // warningCell and others use emptyCell.
    flagCell = new CellValue("", new CellDecoration(null, columns[0].icon), 1);
    
    ImageIcon statusIcon = new ImageIcon(ThemeUtils.getStatusImage(true));
    
    statusCell = new CellValue("", new CellDecoration(null, statusIcon), 2);
    
    warningCell = new CellValue("", new CellDecoration(null, new ImageIcon(getClass().getResource("/Icons/Warn16.gif"))), 1);
    

    attachmentCell = new CellValue("", new CellDecoration(null, columns[15].icon), 1);
  }
  
  void initEditors(ContactTable table)
  {
    // Both combos are stored in fields because setValueAt reads their current selection instead of
    // the value it is passed.
    categoryCombo = new StyledComboBox();
    
    followUpCombo = new StyledComboBox();
    categoryCombo.setRenderer(new ComboItemRenderer(true, false));
    followUpCombo.setPopupWidth(200);
    categoryCombo.setPopupWidth(350);
    


    ListComboModel followUpModel = new ListComboModel(ResourceLoader.getStringArray("FollowUpStatusText"), true);
    
    followUpCombo.setModel(followUpModel);
    
    DefaultCellEditor comboCellEditor = new DefaultCellEditor(followUpCombo);
    
    // The follow-up combo's selected index is compared with the contact's priority in setValueAt,
    // so the FollowUpStatusText entries line up with priority values.
    columns[0].editor = comboCellEditor;
    
    // The owner's displayModel and selectionModel are created here, so the owner has neither
    // before this call.
    owner.displayModel = new ContactDisplayModel(owner.contactTable);
    // One editor instance is shared by the email, company and URL columns.
    FieldCellEditor textEditor = new FieldCellEditor(owner.displayModel);
    columns[5].editor = textEditor;
    columns[6].editor = textEditor;
    columns[7].editor = textEditor;
    columns[9].editor = textEditor;
    columns[10].editor = textEditor;
    
    comboCellEditor = new DefaultCellEditor(categoryCombo);
    columns[8].editor = comboCellEditor;
    
    owner.selectionModel = new ContactSelectionModel(owner.contactTable);
    
    // The phone, fax and pager columns share this editor. setValueAt commits and reads
    // selectionModel for them instead of using the value passed in.
    FieldCellEditor numberEditor = new FieldCellEditor(owner.selectionModel);
    
    columns[2].editor = numberEditor;
    columns[3].editor = numberEditor;
    columns[4].editor = numberEditor;
    columns[11].editor = numberEditor;
    columns[12].editor = numberEditor;
    columns[13].editor = numberEditor;
  }
  
  /**
   * Fills the category editor (column 8) with the user's categories before a cell is edited; those
   * in the edited contact's categoryLinks are marked assigned, so choosing one removes it and
   * choosing any other adds it (see setValueAt).
   */
  void fillCategoryCombo(String categoryLinks)
  {
    ArrayList assigned = new ArrayList();
    // Names are trimmed, so links stored as "Work, Family" still match a category named "Family".
    String[] names = StringUtils.split(categoryLinks, ',');
    for (int i = 0; i < names.length; i++) {
      assigned.add(names[i].trim());
    }
    ArrayList items = new ArrayList();
    CategoryData[] categories = owner.actions.getCategoryArray();
    // A null category array leaves the combo empty.
    for (int i = 0; (categories != null) && (i < categories.length); i++) {
      items.add(new CategoryItem(categories[i], 14, assigned.contains(categories[i].getName())));
    }
    categoryCombo.setModel(new ListComboModel(items));
  }
  
  public Class getColumnClass(int column) {
    // 2–6 and 11–13 report ContactEntry because getValueAt returns findNode results for those
    // columns. 0 reports CellValue, 1 reports TreeColumn, and any other column reports String.
    if (column == 0)
      return CellValue.class;
    if (column == 1) {
      return TreeColumn.class;
    }
    if (((column >= 2) && (column <= 6)) || ((column >= 11) && (column <= 13))) {
      return ContactEntry.class;
    }
    return String.class;
  }
  
  /**
   * Returns the path from the root down to node, not its children. Each call climbs one parent and
   * adds one to depth. Above the root, a null node allocates the array, and on the way back each
   * frame fills slot length − depth. Example: entry E in group G under root R gives calls
   * (E,0)→(G,1)→(R,2)→(null,3), which makes Object[3]. R fills slot 0, G slot 1 and E slot 2, so
   * the result is [R, G, E]. A null node with depth 0 returns null.
   */
  public Object[] getChildren(Object node, int depth) {
    if (node == null) {
      if (depth == 0)
        return null;
      return new Object[depth];
    }
    
    depth++;
    Object parent = null;
    if ((node instanceof ContactListEntry)) {
      parent = ((ContactListEntry)node).getParent();
    } else {
      parent = ((ContactNode)node).getParent();
    }
    Object[] path = getChildren(parent, depth);
    path[(path.length - depth)] = node;
    return path;
  }
  
  public ContactNode getRootNode() {
    return (ContactNode)getRoot();
  }
  
  /**
   * Depth-first search that also descends into nested group nodes. It returns the first entry
   * whose contact code matches, so a contact listed under several groups yields its first
   * occurrence. A null contact matches an entry whose code is 0. Children that are not ContactNode
   * are cast to ContactListEntry.
   */
  synchronized ContactListEntry findNode(ContactInfoDetails contact, ContactNode parent)
  {
    Iterator childIterator = parent.getChildren().iterator();
    
    while (childIterator.hasNext()) {
      Object child = childIterator.next();
      if ((child instanceof ContactNode)) {
        ContactListEntry found = findNode(contact, (ContactNode)child);
        if (found != null)
          return found;
      } else if (((contact == null) && (((ContactListEntry)child).contact.getCode() == 0)) || ((contact != null) && (((ContactListEntry)child).contact.getCode() == contact.getCode()))) {
        return (ContactListEntry)child;
      }
    }
    return null;
  }
  
  /**
   * Looks up a group by its display text, so two groups with the same name merge. A new group is
   * parented to the root and appended to nodes.
   */
  private ContactNode getOrCreateGroup(ArrayList nodes, String name, Comparable sortKey) {
    Iterator nodeIterator = nodes.iterator();
    
    while (nodeIterator.hasNext()) {
      Object node = nodeIterator.next();
      if (((node instanceof ContactNode)) && (node.toString().equals(name))) {
        return (ContactNode)node;
      }
    }
    
    ContactNode groupNode = new ContactNode(name, getRootNode(), null, sortKey);
    nodes.add(groupNode);
    return groupNode;
  }
  
  /**
   * Synchronized on the same lock rebuildNodes uses when it replaces or extends visibleNodes.
   */
  synchronized ContactListEntry findNodeByName(String prefix)
  {
    Iterator contactIterator = visibleNodes.iterator();
    
    while (contactIterator.hasNext()) {
      ContactInfoDetails contact = (ContactInfoDetails)contactIterator.next();
      String name = contact.toString();
      // Case-insensitive prefix test. For example, "jo" matches "John Smith". The first match in
      // visibleNodes order wins, and its tree entry is returned.
      if ((name.length() >= prefix.length()) && (name

        .substring(0, prefix.length()).compareToIgnoreCase(prefix) == 0))
        return findNode(contact, getRootNode());
    }
    return null;
  }
  
  public int getColumnCount() {
    return columns.length;
  }
  
  public String getColumnName(int column) {
    return columns[column].toString();
  }
  
  public boolean isCellEditable(Object node, int column)
  {
    // Plain ContactNode rows, such as category or company groups, are never editable.
    if ((!(node instanceof ContactListEntry)) && (!(node instanceof GroupNode))) {
      return false;
    }
    // Columns 0, 2–13 and 16 are editable, and only when the user is not read-only. Columns 1, 14,
    // 15 and 17 never are.
    return ((column == 0) || (column == 16) || ((column >= 2) && (column <= 7)) || ((column >= 8) && (column <= 13))) && (!owner.actions.isUserReadOnly());
  }
  
  /**
   * Returns whether an update was sent. A null value counts as "" and surrounding spaces are
   * dropped, so "  555 " matches a stored "555" and nothing is written.
   */
  private boolean setFieldValue(ContactInfoDetails contact, String value, int fieldType) {
    String currentValue = "";
    if (value == null) {
      value = "";
    } else
      value = value.trim();
    // The numeric field type is mapped to a node type through ContactModulePanel's table to find
    // the stored entry. With no such entry, the current value counts as "".
    ContactEntry currentEntry = contact.findNode((ContactInfoNodeData.ContactInfoNodeType)ContactModulePanel.iconByNodeType.get(Integer.valueOf(fieldType)));
    
    if (currentEntry != null) {
      currentValue = currentEntry.getName();
    }
    if (value.equals(currentValue)) {
      return false;
    }
    
    owner.actions.updateContactFields(new ContactInfoDetails[] { contact }, value, fieldType);
    return true;
  }
  
  /**
   * A group row edits the contact behind the group. A case that returns early skips the detail
   * panel refresh; any exception is logged and the refresh still runs.
   */
  public void setValueAt(Object value, Object node, int column) {
    ContactInfoDetails contact;
    if ((node instanceof GroupNode)) {
      contact = ((GroupNode)node).contact.contact;
    } else if ((node instanceof ContactListEntry)) {
      contact = ((ContactListEntry)node).contact;
    } else {
      return;
    }
    try {
      String company;
      switch (column)
      {
      case 0: 
        int selectedIndex = followUpCombo.getSelectedIndex();
        // An unchanged follow-up choice returns early, so nothing is written.
        if (selectedIndex == contact.getPriority())
          return;
        // FieldUpdateEdit sets the contact's status once the update is stored, keeping the old one
        // for undo.
        owner.actions.updateContactFields(new ContactInfoDetails[] { contact }, Integer.toString(selectedIndex), 31); break;
      case 2: 
        // The commit has to happen first so that getValue reflects the text just typed.
        owner.selectionModel.commitEdit();
        if (!setFieldValue(contact, (String)owner.selectionModel.getValue(), 41)) return;
        break;
      case 3: 
        owner.selectionModel.commitEdit();
        if (!setFieldValue(contact, (String)owner.selectionModel.getValue(), 42)) return;
        break;
      case 4: 
        owner.selectionModel.commitEdit();
        if (!setFieldValue(contact, (String)owner.selectionModel.getValue(), 40)) return;
        break;
      case 5: 
        if (!setFieldValue(contact, value.toString(), 46)) return;
        break;
      case 6: 
        if (!setFieldValue(contact, value.toString(), 48)) return;
        break;
      case 7: 
        company = value.toString();
        // Compared as typed, with no trimming.
        if (company.equals(contact.getCompany()))
          return;
        owner.actions.updateContactFields(new ContactInfoDetails[] { contact }, company, 36); break;
      case 8: 
        CategoryItem categoryItem = (CategoryItem)categoryCombo.getSelectedItem();
        // An empty selection writes nothing, but the detail panel is still refreshed.
        if (categoryItem == null) {
          break;
        }
        // The last argument is the negation of isAssigned, so picking an assigned category removes
        // it and picking any other adds it.
        owner.actions.assignCategories(new ContactInfoDetails[] { contact }, categoryItem

        .toString(), !categoryItem.isAssigned());
        break;
      case 9: 
        if (!setFieldValue(contact, value.toString(), 49)) return;
        break;
      case 10: 
        if (!setFieldValue(contact, value.toString(), 51)) return;
        break;
      case 11: 
        owner.selectionModel.commitEdit();
        if (!setFieldValue(contact, (String)owner.selectionModel.getValue(), 44)) return;
        break;
      case 12: 
        owner.selectionModel.commitEdit();
        if (!setFieldValue(contact, (String)owner.selectionModel.getValue(), 45)) return;
        break;
      case 13: 
        owner.selectionModel.commitEdit();
        if (!setFieldValue(contact, (String)owner.selectionModel.getValue(), 43)) return;
        break;
      case 16: 
        if (!setFieldValue(contact, value.toString(), 47)) { return;
        }
        break;
      }
    } catch (Throwable t) {
      UVCLogger.log(t, null, true);
    }
    
    // Reached after every stored change, after a break, and after a logged exception.
    owner.detailPanel.showContact(contact, owner.currentUser
    
      .getUserCode());
  }
  
  public Object getValueAt(Object node, int column) {
    if (node == null)
      return null;
    ContactListEntry entry;
    if ((node instanceof GroupNode)) {
      // A group row shows itself in the tree column and its group contact's data in the other
      // columns.
      if (column == 1) {
        return node;
      }
      entry = ((GroupNode)node).contact;
    } else { if ((node instanceof ContactListEntry)) {
        entry = (ContactListEntry)node;
      } else {
        // Other tree nodes, such as category or company groups, fill only the tree column.
        if ((node instanceof ContactNode)) {
          return column == 1 ? node : null; }
        return null;
      }
    }
    // Columns beyond the fixed ones show custom fields
    if (column >= columns.length) {
      return owner.columnHeader
        .getCustomFieldValue(column, entry.contact.getCustomFieldValues(), null);
    }
    CellValue categoryCell;
    switch (column) {
    case 8: 
      categoryCell = new CellValue(entry.contact
        .getCategoryLinks(), null, null);
      // The icon is added only when the contact has category links. Otherwise the cell carries the
      // text with no decoration.
      if ((entry.contact.getCategoryLinks() != null) && (entry.contact
        .getCategoryLinks().length() > 0)) {
        categoryCell.decoration = new CellDecoration(null, null);
        categoryCell.decoration.icon = CategoryData.getIcon(CategoryData.getCagoriesFromString(owner.actions.getCategoryArray(), entry.contact.getCategoryLinks(), false), 60, 16);
      }
      

      return categoryCell;
    case 0: 
      // A marked contact shows the warning icon whatever its priority.
      if (entry.contact.isMarked())
        return warningCell;
      if (entry.contact.getPriority() == 1)
        return flagCell;
      if (entry.contact.getPriority() == 2) {
        return statusCell;
      }
      return emptyCell;
    case 15: 
      // 0x1000 marks a contact with file attachments
      if ((entry.contact
        .getBitFlags() & 0x1000) > 0) {
        return attachmentCell;
      }
      return emptyCell;
    case 1: 
      return entry.treeNode;
    case 2: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.HPHONE);
    case 3: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.BPHONE);
    case 4: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.MPHONE);
    case 5: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.EMAIL);
    case 16: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.HEMAIL);
    case 6: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.BEMAIL);
    case 7: 
      return entry.contact.getCompany();
    case 9: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.URL);
    case 10: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.BURL);
    case 11: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.HFAX);
    case 12: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.BFAX);
    case 13: 
      return entry.contact.findNode(ContactInfoNodeData.ContactInfoNodeType.MPAGER);
    case 14: 
      // The contact type is used directly as an index into the localized array, so it must be
      // within that array's bounds.
      return ResourceLoader.getStringArray("PersonalBusinessText")[entry.contact.getContactType()];
      


    case 17: 
      return entry.contact.getDepartment();
    }
    
    // Reached for column 15 and for any index with no case.
    return "";
  }
  
  int getNodeCount() {
    return nodeCount;
  }
  



  /**
   * Returns the new top-level nodes for the given contacts after the owner's filter. With replace
   * true, visibleNodes becomes this batch; otherwise the batch is appended to it.
   */
  ArrayList rebuildNodes(boolean replace, List contacts)
  {
    ArrayList includedContacts = new ArrayList();
    ArrayList rootNodes = new ArrayList();
    
    String[] groupNames = null;
    Comparable[] groupKeys = null;
    
    nodeCount = 0;
    
    CellDecoration defaultDecoration = new CellDecoration(null, null, null, null, true, true);
    
    ContactFilter filter = owner.actions.createContactListLoader();
    // Mode 4 nests contacts under group contacts through the cached group links; the other modes
    // group by a contact field.
    if (owner.actions.getGroupByMode() == 4) {
      List groupLinks = owner.actions.getCachedContactNodes();
      
      Iterator contactIterator = contacts.iterator();
      while (contactIterator.hasNext())
      {
        ContactInfoDetails contact = (ContactInfoDetails)contactIterator.next();
        if (filter.include(0, contact)) {
          includedContacts.add(contact);
        }
      }
      
      addNodes(rootNodes, null, includedContacts, groupLinks, false, new ArrayList(), 0);
    } else {
      Iterator contactIterator = contacts.iterator();
      
      while (contactIterator.hasNext())
      {
        ContactInfoDetails contact = (ContactInfoDetails)contactIterator.next();
        
        if (filter.include(0, contact))
        {
          groupNames = null;
          groupKeys = null;
          






          // Mode 1 puts a contact under each of its categories, so it appears once per category. A
          // contact with no categories goes to the root.
          if ((owner.actions.getGroupByMode() == 1) && (contact.getCategoryLinks() != null) && (contact.getCategoryLinks().length() > 0)) {
            groupNames = StringUtils.split(contact.getCategoryLinks(), ',');
          } else if (owner.actions.getGroupByMode() == 2) {
            // Mode 2 always yields one group. Type 1 gives Personal, type 2 gives Business, and
            // any other type gives Prospect; the type itself is passed with the group name.
            groupKeys = new Comparable[] { contact.getContactType() };
            if (contact.getContactType() == 1) {
              groupNames = new String[] { LocaleUtils.getString("Resources/Contact/LocaleInfo", "Personal") };
            } else if (contact.getContactType() == 2) {
              groupNames = new String[] { LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business") };
            } else {
              groupNames = new String[] { LocaleUtils.getString("Resources/Contact/LocaleInfo", "Prospect") };
            }
          } else if ((owner.actions.getGroupByMode() == 3) && (contact.getCompany() != null) && (contact.getCompany().length() > 0)) {
            groupNames = new String[] { contact.getCompany() };
          }
          
          if (groupNames != null) {
            for (int i = 0; i < groupNames.length; i++) {
              ContactNode groupNode = getOrCreateGroup(rootNodes, groupNames[i], groupKeys == null ? null : groupKeys[i]);
              // Only a newly created group has no decoration, so decoration is set once per group.
              // In mode 1 it gets the icon of its category.
              if (groupNode.decoration == null) {
                if (owner.actions.getGroupByMode() == 1) {
                  groupNode.decoration = new CellDecoration(null, null, CategoryData.getIcon(CategoryData.getCagoriesFromString(owner.actions.getCategoryArray(), groupNode
                    .toString(), true), 60, 16), null, true, true);
                }
                else
                {
                  groupNode.decoration = defaultDecoration;
                }
              }
              groupNode.getChildren().add(new ContactListEntry(contact, owner.actions.getContactIcon(contact, false), groupNode));
            }
          }
          else {
            rootNodes.add(new ContactListEntry(contact, owner.actions.getContactIcon(contact, false), getRootNode()));
          }
          // Counted once here, even when the contact was added to several groups.
          includedContacts.add(contact);
        }
      }
    }
    nodeCount = includedContacts.size();
    // visibleNodes is replaced or extended under the lock that findNode and findNodeByName hold.
    synchronized (this) {
      if (replace) {
        visibleNodes = includedContacts;
      } else {
        visibleNodes.addAll(includedContacts);
      }
    }
    
    return rootNodes;
  }
  
  /**
   * At the root, a contact is included when showAll is set or it shows on root. Under a group, it
   * is included when an active link joins the group's contact code to its own. Group contacts
   * become GroupNode rows and are expanded by recursing with the same contact list. placedContacts
   * records every contact placed anywhere, and a contact may be placed under several groups and at
   * the root.
   */
  private void addNodes(ArrayList rootNodes, GroupNode parentGroup, List contacts, List groupLinks, boolean showAll, ArrayList placedContacts, int depth) {
    Iterator contactIterator = contacts.iterator();
    while (contactIterator.hasNext()) {
      ContactInfoDetails contact = (ContactInfoDetails)contactIterator.next();
      
      boolean include = false;
      if (parentGroup != null) {
        Iterator linkIterator = groupLinks.iterator();
        while (linkIterator.hasNext()) {
          ContactGroupLink link = (ContactGroupLink)linkIterator.next();
          if (link.isActive())
          {
            if ((parentGroup.contact.contact.getCode() == link.groupCode) && 
              (contact.getCode() == link.contactCode)) {
              include = true;
              break;
            }
          }
        }
      }
      else if ((showAll) || (contact.isShowOnRootContact())) {
        include = true;
      }
      
      if (include) {
        if (!placedContacts.contains(contact)) {
          placedContacts.add(contact);
        }
        

        ContactNode parentNode = getRootNode();
        ArrayList siblings = rootNodes;
        if (parentGroup != null) {
          parentNode = parentGroup;
          siblings = parentNode.getChildren();
        }
        
        ContactListEntry entry = new ContactListEntry(contact, owner.actions.getContactIcon(contact, false), parentNode);
        
        if (contact.isGroupContact()) {
          GroupNode groupNode = new GroupNode(owner, entry, parentNode);
          siblings.add(groupNode);
          // Group contacts are expanded only while depth is below 5, which bounds the recursion
          // when group links form a cycle.
          if (depth < 5)
            addNodes(rootNodes, groupNode, contacts, groupLinks, showAll, placedContacts, depth + 1);
        }
        else {
          siblings.add(entry);
        }
      }
    }
    
    // Contacts not placed anywhere yet are added to the root
    if ((parentGroup == null) && (placedContacts.size() < contacts.size())) {
      contactIterator = contacts.iterator();
      
      while (contactIterator.hasNext()) {
        ContactInfoDetails contact = (ContactInfoDetails)contactIterator.next();
        if (!placedContacts.contains(contact)) {
          placedContacts.add(contact);
          
          ContactListEntry entry = new ContactListEntry(contact, owner.actions.getContactIcon(contact, false), getRootNode());
          
          if (contact.isGroupContact()) {
            GroupNode groupNode = new GroupNode(owner, entry, getRootNode());
            rootNodes.add(groupNode);
            // This recursion has no depth check of its own, but its inner calls check depth before
            // expanding further.
            addNodes(rootNodes, groupNode, contacts, groupLinks, showAll, placedContacts, depth + 1);
          }
          else
          {
            rootNodes.add(entry);
          }
        }
      }
    }
  }
  
  @Override
  public void setNodeState(int state, boolean flag1, boolean flag2, boolean flag3, boolean flag4)
  {
    // Only in mode 4 are the last two flags replaced. flag3 becomes whether state is 1, and when
    // state is 1, flag4 takes flag1's value.
    if (owner.actions.getGroupByMode() == 4) {
      flag3 = state == 1;
      if (state == 1)
        flag4 = flag1;
    }
    super.setNodeState(state, flag1, flag2, flag3, flag4);
  }
  
  @Override
  public Object getDisplayValue(Object node, int column, boolean flag, boolean useDefault) {
    if (useDefault) {
      return super.getDisplayValue(node, column, flag, useDefault);
    }
    // For column 14, entries return the raw contact type number instead of the localized text that
    // getValueAt gives.
    if ((column == 14) && ((node instanceof ContactListEntry))) {
      return ((ContactListEntry)node).contact.getContactType();
    }
    return getValueAt(node, column);
  }
}
