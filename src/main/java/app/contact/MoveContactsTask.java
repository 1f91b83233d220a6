package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.gui.BackgroundTask;
import com.uvc.ui.tree.ColoredTreeNode;
import model.ContactGroupLink;
import model.query.GroupLinkQuery;

import javax.swing.tree.TreePath;

/**
 * Background task that moves or copies the contacts at paths under target. run() writes the
 * changes to the store, and runSwingUpdate() then updates the tree. The arrays paths and moves are
 * read by the same index.
 */
class MoveContactsTask implements BackgroundTask {
	final TreePath[] paths;
	final ColoredTreeNode target;
	final boolean copy;
	ContactGroupLink[] moves;
	
	final ContactTreePanel owner;
	
	MoveContactsTask(ContactTreePanel aOwner, TreePath[] aPaths, ColoredTreeNode aTarget, boolean aCopy) {
		this.owner = aOwner;
		this.paths = aPaths;
		this.target = aTarget;
		this.copy = aCopy;
		// One link per path. An entry stays null when the drop is on the root or the path is
		// skipped.
		this.moves = new ContactGroupLink[paths.length];
	}

	@Override
	public void run() {
		for (int i = 0; i < paths.length; i++) {
	
			ColoredTreeNode toMove = owner.nodeForPath(paths[i]);
			ContactInfoDetails src = null;
			if (toMove != null && (toMove.getUserObject() instanceof ContactInfoDetails)) {
				src = (ContactInfoDetails)toMove.getUserObject();
			}
			if (src == null) {
				// A null path marks the entry as skipped, so runSwingUpdate() passes over it.
				paths[i] = null;
			}
			else {
				ContactInfoDetails destinationContact = null;
				// A drop on the root only changes the contact's flags. No link is written, so
				// moves[i] stays null.
				if (target == owner.rootNode) {
					ContactDataQuery.updateContactBitFlags(owner.globalPool, src.getCode(), 0xff, 1,
							owner.currentUser.getUserCode());
				}
				else {
					destinationContact = (ContactInfoDetails) target.getUserObject();
					moves[i] = new ContactGroupLink(2, 0, src.getCode(), destinationContact.getCode());
					GroupLinkQuery.execute(owner.globalPool, 4, 0, moves[i], 
							owner.currentUser.getUserCode());
				}
				
				// A move also undoes the old placement. A copy keeps it.
				if (!copy) {
	
					// First see if source has a parent
					ColoredTreeNode parent = (ColoredTreeNode) toMove.getParent();
					if (parent == owner.rootNode) {
						// It's in the root node; only record it when the
						// destination is not the root group.
						if (target != owner.rootNode) {
							ContactDataQuery.updateContactBitFlags(owner.globalPool, src.getCode(), 0xfe, 0,
									owner.currentUser.getUserCode());
						}
					}
					else if (destinationContact != null) {
						// The contact is not in the top level. Add a link
						// from the parent to the destination.
						ContactInfoDetails parentContact = (ContactInfoDetails) parent.getUserObject();
						// When the old parent is the destination group, this pair is not written
						// again.
						if (parentContact.getCode() != destinationContact.getCode()) {
							ContactGroupLink glink = new ContactGroupLink(0, 0, src.getCode(), 
									parentContact.getCode());
							GroupLinkQuery.execute(owner.globalPool, 3, 0, glink, 
									owner.currentUser.getUserCode());
						}
					}
				}
			}
		}
	}
			
	@Override
	public void runSwingUpdate() {

		// Links are reloaded first so that hasLink() below sees what run() wrote.
		owner.contactActions.sendRealtimeNotification(4, 0, owner.currentUser.getUserCode());

		// Update all UI objects in Swing.
		for (int i = 0; i < paths.length; i++) {
			
			if (paths[i] == null) {
				continue;
			}
			
			ColoredTreeNode toMove = owner.nodeForPath(paths[i]);
			ContactInfoDetails moveDetails = null;
			if (toMove != null && (toMove.getUserObject() instanceof ContactInfoDetails)) {
				moveDetails = (ContactInfoDetails)toMove.getUserObject();
			}
			if (moveDetails == null) {
				continue;
			}

			ColoredTreeNode newNode = null;
			// The node is only changed for root drops or when the reloaded links hold the new
			// link. Otherwise the tree stays as it is.
			boolean doUpdate = moves[i] == null || owner.contactActions.updateCategory(moves[i], owner.currentUser.getUserCode());

			if (doUpdate) {
				ColoredTreeNode parent = (ColoredTreeNode) toMove.getParent();

				// Re-create the node with a placeholder child so that its
				// children are loaded again when it is expanded.
				newNode = new ColoredTreeNode(moveDetails);
				newNode.add(new ColoredTreeNode(Boolean.TRUE));

				if (!copy) {
					// Remove the source node from the model
					parent.remove(toMove);
					if (parent == owner.rootNode) {
						moveDetails.setPreferred(false);
					} else {
						ContactInfoDetails parentContact = (ContactInfoDetails) parent.getUserObject();

						// Store the changes.
						owner.contactActions.removeContactLink(moveDetails.getCode(), parentContact.getCode(),  
								moveDetails.getUserCode());
					}
				}

				// Now add the node back to the tree. 
				if (target == owner.rootNode) {
					if (!moveDetails.isShowOnRootContact()) {
						moveDetails.setPreferred(true);
						// Inserts before the root's last child, so that child keeps its place. The
						// root must already have at least one child.
						target.insert(newNode, target.getChildCount() - 1);
					}
				} else {
					// A leaf target gets the node at once. If its first child is the Boolean
					// placeholder, nothing is added, because the children load on expand.
					if (target.isLeaf()) {
						target.add(newNode);
					} else {
						if (!(((ColoredTreeNode) target.getFirstChild()).getUserObject() instanceof Boolean)) {
							// The children of this node are already loaded,
							// so add the new entry to them
							target.add(newNode);
						}
					}
				}

				// Both the old parent and the target are reloaded so each shows its new children.
				owner.treeModel.reload(parent);
				owner.treeModel.reload(target);

				TreePath targetPath = new TreePath(target.getPath());
				owner.tree.expandPath(targetPath);
			}
		}
	}
}
