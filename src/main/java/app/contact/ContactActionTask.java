/*
 * Runs once the confirmation dialog for removing contacts has closed, and acts only when it was
 * confirmed. Result 1 deletes the whole selection outright. Any other result takes each selected
 * contact out of the group it is listed under: it strips that group's category from the contact's
 * links, writes all changed links to the store in one call, sends a realtime notification, applies
 * each changed contact to the module and refreshes the screen.
 */
package app.contact;

import com.uvc.core.RefreshScreenInterface;

import java.awt.Cursor;

import javax.swing.tree.TreePath;

import model.NameBuilder;
import model.ContactGroupLink;
import app.contacts.ContactDataQuery;

class ContactActionTask implements Runnable {
    final ConfirmationDialog dialog;
    final ContactInfoDetails[] contacts;
    final TreePath[] paths;
    final ContactBrowserPanel panel;

    ContactActionTask(final ContactBrowserPanel panel, final ConfirmationDialog dialog, final ContactInfoDetails[] contacts, final TreePath[] paths) {
        this.panel = panel;
        this.dialog = dialog;
        this.contacts = contacts;
        this.paths = paths;
    }

    @Override
    public void run() {
        if (this.dialog.isConfirmed()) {
            if (this.dialog.result == 1) {
                // contacts lines up with paths and may hold null for rows that were not contacts.
                // An empty group-link array is passed with it.
                this.panel.actions.deleteContacts(this.contacts, new ContactGroupLink[0], this.panel.currentUser.getUserCode());
            } else {
                this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                final String[] array = new String[this.paths.length];
                // Both arrays stay index-aligned with paths. Slots for null paths, non-contact
                // rows or contacts sitting directly under the root stay null.
                final ContactInfoDetails[] movedContacts = new ContactInfoDetails[this.paths.length];
                for (int i = 0; i < this.paths.length; ++i) {
                    if (this.paths[i] != null) {
                        if (this.paths[i].getLastPathComponent() instanceof ContactListEntry) {
                            final ContactListEntry entry = (ContactListEntry) this.paths[i].getLastPathComponent();
                            if (entry.getParent() != this.panel.treeModel.getRoot()) {
                                movedContacts[i] = entry.contact;
                                // The parent node's category is taken out of the links. The new
                                // text is set on the contact before the store update.
                                array[i] = NameBuilder.removeCategory(movedContacts[i].getCategoryLinks(), entry.getParent().toString());
                                movedContacts[i].setCategoryLinks(array[i]);
                            }
                        }
                    }
                }
                ContactDataQuery.updateInPlace(this.panel.globalPool, movedContacts, array, 33);
                this.panel.actions.sendRealtimeNotification(4, 0, this.panel.currentUser.getUserCode());
                // The null slots left by the loop above are skipped, so only contacts that lost a
                // category are applied.
                for (int j = 0; j < movedContacts.length; ++j) {
                    if (movedContacts[j] != null) {
                        this.panel.actions.applyContactChange(movedContacts[j], false, null, false, false);
                    }
                }
                // Clears the wait cursor set before the loop, before the screen refresh starts.
                this.panel.setCursor(null);
                this.panel.actions.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
            }
        }
    }
}
