/*
 * Rebuilds the contact tree in two steps that must run in order. run reads the cached contacts,
 * records their count and builds new top-level nodes into pendingNodes. runSwingUpdate replaces
 * the root's children with those nodes and sets root visibility and table options from the
 * group-by mode. It then sorts, restores expanded nodes, updates the count label and reselects the
 * given contacts.
 */
package app.contact;

import com.uvc.gui.BackgroundTask;
import com.uvc.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

class TreeRefresher implements BackgroundTask {
  final ContactBrowserPanel owner;
  final ContactInfoDetails[] contacts;
  private ArrayList pendingNodes;

  TreeRefresher(ContactBrowserPanel owner, ContactInfoDetails[] contacts) {
    this.owner = owner;
    this.contacts = contacts;
    this.pendingNodes = null;
  }

  public void run() {
    List records = owner.actions.getCachedContacts();
    owner.lastRecordCount = records.size();
    pendingNodes = owner.treeModel.rebuildNodes(true, records);
  }

  public void runSwingUpdate() {
    owner.treeModel.getRootNode().getChildren().clear();
    // The root is shown only in group-by mode 4.
    owner.contactTable.getTree().setRootVisible(owner.actions.getGroupByMode() == 4);
    owner.contactTable.setOptions(owner.actions.getGroupByMode() != 4, owner.actions.getGroupByMode() != 1 && owner.actions.getGroupByMode() != 4);
    owner.contactTable.setDisplayMode(owner.actions.getGroupByMode() != 4 ? 1 : 0);
    owner.treeModel.getRootNode().getChildren().addAll(pendingNodes);
    // Sorting runs when a sort column is chosen or the group-by mode is above 0, so mode 0 with no
    // chosen column skips setNodeState.
    if (owner.columnHeader.getSortColumn() != -1 || owner.actions.getGroupByMode() > 0) {
      // without a chosen sort column, sort ascending by column 1
      int sortColumn = (owner.columnHeader.getSortColumn() != -1) ? owner.columnHeader.getSortColumn() : 1;
      boolean ascending = owner.columnHeader.getSortColumn() != -1 ? owner.columnHeader.isAscending() : true;
      boolean includeCode = false;
      if (owner.actions.getSelectedSortOrder() == 0) {
        includeCode = true;
      }
      owner.treeModel.setNodeState(sortColumn, ascending, false,
                                   true,
                                   includeCode);
    }
    owner.refreshTree();
    owner.restoreExpandedNodes();
    owner.countLabel.setText(Integer.toString(owner.treeModel.getNodeCount())+
      ' '+LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Record(s)_found"));
    owner.setCursor(null);
    // Each given contact is looked up again in the rebuilt tree, since the old children were
    // cleared, and the matches are selected.
    ContactListEntry selectedNodes[] = new ContactListEntry[contacts.length];
    for (int i=0;i<contacts.length;i++)
      selectedNodes[i] = owner.treeModel.findNode(contacts[i], owner.treeModel.getRootNode());
    owner.contactTable.selectNodes(selectedNodes);
  }
}
