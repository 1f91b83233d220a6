/*
 * Moves or copies contact entries in the browser tree to new parent nodes, as an undoable edit. A
 * constructor sets the wait cursor. run then stores the change for each non-null entry: it sets
 * the root flag or a group link at the target and, for a move, clears the old placement.
 * runSwingUpdate then applies the same change to the tree nodes and the undo manager, and resets
 * the cursor. run must come before runSwingUpdate, since run allocates and fills the per-entry
 * arrays that runSwingUpdate reads. undo replays the move back to the recorded original parents.
 */
package app.contact;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.ui.SwingTask;
import com.uvc.ui.tree.ContactNode;
import com.uvc.utils.LocaleUtils;
import app.contacts.ContactDataQuery;
import model.ContactGroupLink;
import model.query.GroupLinkQuery;

import java.awt.Cursor;

import javax.swing.undo.AbstractUndoableEdit;

class ContactMoveEdit
  extends AbstractUndoableEdit
  implements SwingTask
{
  /**
   * Entries to move. originalParents, moveRecords and targetParents are parallel arrays indexed
   * the same way, and a null entry is skipped in both run and runSwingUpdate.
   */
  private ContactListEntry[] nodes;
  private ContactNode[] originalParents;
  private boolean copy;
  /**
   * Link stored by run for a group target. It stays null for a root target or any other parent,
   * which runSwingUpdate treats as nothing to confirm.
   */
  private ContactGroupLink[] moveRecords;
  final ContactBrowserPanel owner;
  private ContactNode[] targetParents;
  /**
   * When false, as for the replay built by undo, the edit is never added to the undo manager.
   */
  private boolean undoable;
  
  ContactMoveEdit(ContactBrowserPanel panel, ContactListEntry[] entries, ContactNode targetParent, boolean copyOnly, boolean addUndo)
  {
    owner = panel;
    // Every entry gets the same target parent.
    targetParents = new ContactNode[entries.length];
    for (int i = 0; i < targetParents.length; i++)
      targetParents[i] = targetParent;
    nodes = entries;
    copy = copyOnly;
    undoable = addUndo;
    
    // runSwingUpdate resets the cursor when it finishes.
    panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
  
  ContactMoveEdit(ContactBrowserPanel panel, ContactListEntry[] entries, ContactNode[] targets, boolean copyOnly, boolean addUndo)
  {
    owner = panel;
    nodes = entries;
    targetParents = targets;
    copy = copyOnly;
    undoable = addUndo;
    
    panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
  
  public void run() {
    // Allocated here, so runSwingUpdate must not run before run.
    moveRecords = new ContactGroupLink[nodes.length];
    originalParents = new ContactNode[nodes.length];
    
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i] != null)
      {
        // Identity comparison with the model's root node.
        if (targetParents[i] == owner.treeModel.getRoot())
        {
          ContactDataQuery.updateContactBitFlags(owner.globalPool, nodes[i].contact
            .getCode(), 255, 1, owner.currentUser.getUserCode());
        } else if ((targetParents[i] instanceof GroupNode))
        {
          GroupNode targetGroup = (GroupNode)targetParents[i];
          moveRecords[i] = new ContactGroupLink(2, 0, nodes[i].contact
            .getCode(), targetGroup.contact.contact.getCode());
          
          GroupLinkQuery.execute(owner.globalPool, 4, 0, moveRecords[i], owner.currentUser
            .getUserCode());
        }
        
        // Only a move clears the old placement. For a copy, originalParents stays null, and
        // runSwingUpdate reads it only when copy is false.
        if (!copy) {
          originalParents[i] = nodes[i].getParent();
          if (originalParents[i] == owner.treeModel.getRoot()) {
            // A move from root to root leaves the flag as it is.
            if (originalParents[i] != targetParents[i]) {
              ContactDataQuery.updateContactBitFlags(owner.globalPool, nodes[i].contact
                .getCode(), 254, 0, owner.currentUser.getUserCode());
            }
          } else if (originalParents[i] != targetParents[i]) {
            // Any old parent other than the root is cast to GroupNode here.
            ContactGroupLink removedLink = new ContactGroupLink(0, 0, nodes[i].contact
              .getCode(), ((GroupNode)originalParents[i]).contact.contact.getCode());
            GroupLinkQuery.execute(owner.globalPool, 3, 0, removedLink, owner.currentUser
              .getUserCode());
          }
        }
      }
    }
  }
  
  public void runSwingUpdate() {
    owner.actions.sendRealtimeNotification(4, 0, owner.currentUser.getUserCode());
    boolean moved = false;
    
    for (int i = 0; i < nodes.length; i++)
      if (nodes[i] != null)
      {

        // No stored link, or an accepted category update, lets the tree change go ahead. A
        // rejected update leaves this entry where it was.
        if ((moveRecords[i] == null) || 
          (owner.actions.updateCategory(moveRecords[i], owner.currentUser.getUserCode())))
        {
          if (!copy) {
            moved = true;
            if (originalParents[i] == owner.treeModel.getRoot()) {
              nodes[i].contact.setPreferred(false);
            } else if (originalParents[i] != targetParents[i]) {
              owner.actions.removeContactLink(nodes[i].contact.getCode(), ((GroupNode)originalParents[i]).contact.contact
                .getCode(), nodes[i].contact.getUserCode());
            }
            // The node is detached from its old parent's children, attached to the target's, and
            // given the new parent, in that order.
            originalParents[i].getChildren().remove(nodes[i]);
            targetParents[i].getChildren().add(nodes[i]);
            nodes[i].parent = targetParents[i]; } else if (undoable)
            owner.application.getUndoManager().setLastOperationNotUndoableEdit();
          // Runs for moves and copies alike.
          if ((targetParents[i] == owner.treeModel.getRoot()) && (!nodes[i].contact.isShowOnRootContact()))
            nodes[i].contact.setPreferred(true);
        }
      }
    // The edit is registered once, for all the entries it moved.
    if (moved && undoable) {
      owner.application.getUndoManager().addEdit(this);
    }
    owner.setCursor(null);
    owner.actions.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
  }
  
  @Override
  public void undo() {
    // super.undo() throws CannotUndoException when this edit cannot be undone, before any replay
    // starts.
    super.undo();
    // The replay targets originalParents with addUndo false, so it does not register a new edit. A
    // copy is not reversed.
    if (!copy)
      owner.application.getThreadPool()
        .invokeInBackground(new ContactMoveEdit(owner, nodes, originalParents, copy, false));
  }
  
  @Override
  public String getPresentationName() {
    // Example: moving "Ann Lee" gives the localized Move_to text, a space and "\"Ann Lee\"".
    // Results longer than 50 characters are cut to 50 and get "..." appended.
    String str = nodes[0] != null ? "\"" + nodes[0].toString() + "\"" : "";
    if (!copy) {
      str = LocaleUtils.getString("Resources/LocaleInfo", "Move_to") + " " + str;
    } else {
      str = LocaleUtils.getString("Resources/LocaleInfo", "Copy_to") + " " + str;
    }
    if (str.length() > 50) {
      str = str.substring(0, 50) + "...";
    }
    return str;
  }
}
