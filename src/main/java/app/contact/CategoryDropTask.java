/*
 * Applies an internal drag of contacts onto a tree node as one batch update. run picks an action
 * code from the group-by mode, rewrites each dragged contact's category links or company to match
 * the target, and passes the contacts, one target string per contact and the action to
 * ContactDataQuery.updateInPlace. runSwingUpdate then sends a notification, reapplies every
 * changed contact and refreshes the screen. It reads the contacts array that run fills, so run
 * must come first.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.gui.BackgroundTask;
import model.NameBuilder;

class CategoryDropTask implements BackgroundTask {
  final ContactTreeTable view;
  final FileDragTransferable dragObject;
  final String targetName;
  ContactInfoDetails[] contacts;
  /**
   * Stays 1 when the group-by mode is none of 1, 2 or 3, for example in mode 4.
   */
  short action;

  CategoryDropTask(ContactTreeTable view, FileDragTransferable dragObject, String targetName) {
    this.view = view;
    this.dragObject = dragObject;
    this.targetName = targetName;
    action = 1;
    contacts = new ContactInfoDetails[dragObject.entries.length];
  }

  public void run()
       {
    // the update action code depends on the browser mode
    if (view.owner.actions.getGroupByMode() == 1)
      action = 33;
    else if (view.owner.actions.getGroupByMode() == 2)
      action = 2;
    else if (view.owner.actions.getGroupByMode() == 3)
      action = 36;
    // Kept index for index with contacts, so a null drag entry leaves a null slot in both arrays.
    String[] targets = new String[dragObject.entries.length];
    for (int i = 0; i < dragObject.entries.length; i++) {
      if (dragObject.entries[i] != null) {
        contacts[i] = dragObject.entries[i].contact;
        targets[i] = targetName;
        if (action == 33) {
          // A null target comes from a drop on the root node, so the contact leaves the category
          // named by its current parent instead of joining one.
          if (targetName == null) {
            targets[i] = NameBuilder.removeCategory(contacts[i].getCategoryLinks(), dragObject.entries[i].getParent().toString());
          } else {
            targets[i] = NameBuilder.addCategory(contacts[i].getCategoryLinks(), targetName);
          }
          contacts[i].setCategoryLinks(targets[i]);
        }
        else if (action == 36) {
          // Action 36 sets the company to the target group's name. Other actions change no contact
          // field and send targetName unchanged.
          contacts[i].setCompany(targets[i]);
        }
      }
    }
    ContactDataQuery.updateInPlace(view.owner.globalPool, contacts, targets, action);
  }

  public void runSwingUpdate() {
    view.owner.actions.sendRealtimeNotification(4, 0, view.owner.currentUser.getUserCode());
    for (int i = 0; i < contacts.length; i++) {
      // Slots that run left null, for null drag entries, are skipped.
      if (contacts[i] != null)
        view.owner.actions.applyContactChange(contacts[i], false, null, false, false);
    }
    view.setCursor(null);
    view.owner.actions.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
  }
}
