/*
 * Contact tree that is both drag source and drop target. A drag starts from the owner's selected
 * path, builds a drag image and publishes a FileDragTransferable on the host as the current drag
 * object. dragOver reads that object back to tell drags from this tree apart from external file
 * drags, checks the spot with checkDrop and highlights the target group in blue. drop either
 * imports files through an import dialog or moves or copies contacts, and dragDropEnd clears the
 * highlight and the host's drag object.
 */
package app.contact;

import com.uvc.ui.DialogUtils;
import com.uvc.ui.StyledTree;
import com.uvc.ui.ThemeUtils;
import com.uvc.ui.glass.DragGlassPane;
import com.uvc.ui.tree.ColoredTreeNode;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

class ContactTree extends StyledTree implements
		DragGestureListener, DragSourceListener, DropTargetListener {

	/**
	 * Cursor chosen by the last dragOver; updateDragCursor copies it onto the glass pane, and
	 * null, set by dragExit, leaves the glass pane cursor alone.
	 */
	private Cursor dropCursor;
	/**
	 * Null until a drag starts on a platform without drag image support; while null, the cursor
	 * and finish steps below do nothing.
	 */
	private DragGlassPane glassPane;
	private int dragAction = DnDConstants.ACTION_COPY_OR_MOVE;

	private ColoredTreeNode highlightNode; // Node currently highlighted as drop target
	private java.awt.Color savedColor;
	
	final ContactTreePanel owner;

	public ContactTree(ContactTreePanel aOwner) {
		super();
		this.dropCursor = DragSource.DefaultCopyNoDrop;
		this.owner = aOwner;

		setStyled(true);

		// Makes this tree the gesture listener so dragGestureRecognized runs when a drag begins;
		// the recognizer can be null, hence the check.
		DragGestureRecognizer recognizer = DragSource.getDefaultDragSource()
				.createDefaultDragGestureRecognizer(this, dragAction, this);
		if (recognizer != null) {
			recognizer.setSourceActions(
					recognizer.getSourceActions() & ~4);
		}
		this.setDragEnabled(true);
		// Registers the tree as its own drop listener, routing dragEnter, dragOver, drop and
		// dragExit to the methods below.
		new DropTarget(this, this);

		SwingPluggableExtensions.install(this);
	}

	@Override
	public int getRowHeight() {
		// Rows are 8 pixels taller than the font, so a 12-point font gives 20; with no font the
		// fixed 20 is used.
		if (this.getFont() == null) {
			return 20;
		} else {
			return getFont().getSize() + 8;
		}
	}

	@Override
	public String getToolTipText(MouseEvent aEvent) {
		// The mouse position is ignored: the tooltip always shows the selected node's details, or
		// none when that node is not a contact.
		ContactInfoDetails info = null;
		
		if (owner.selectedNode != null) {
			Object obj = owner.selectedNode.getUserObject();
			if (obj instanceof ContactInfoDetails) {
				info = (ContactInfoDetails)obj;
			}
		}
		if (info == null) {
			return null;
		}
		return info.getDetails();
	}

	/*
	 * Disables the type-ahead search of JTree.
	 */
	@Override
	public TreePath getNextMatch(String aPrefix, int aStartingRow, Position.Bias aBias) {
		return null;
	}
	

	// Begin dragging.
	public void dragGestureRecognized(DragGestureEvent aEvent) {
		// A drag is refused when the selected path has no contact, while contact actions are busy,
		// or when the press was not on a node.
		ContactInfoDetails src = owner.nodeToInfo(owner.selectedPath);
		if (src == null)
			return;

		if (owner.contactActions.isBusy()) {
			return;
		}
		
		Point lastLoc = aEvent.getDragOrigin();
		TreePath dragPath = this.getPathForLocation(lastLoc.x, lastLoc.y);
		if (dragPath == null) { // Not on an actual node
			return;
		}
		Rectangle pathBounds = getPathBounds(owner.selectedPath);
		BufferedImage dragImage = null;
		// One selected row is drawn with the tree's own renderer at the row's size; several rows
		// use a localized text label instead, both tinted at half opacity.
		if (this.getSelectionCount() == 1) {
			JLabel lblName = (JLabel) (this.getCellRenderer()
					.getTreeCellRendererComponent(
							this,
							owner.selectedPath.getLastPathComponent(),
							false,
							this.isExpanded(owner.selectedPath),
							this.getModel().isLeaf(
									owner.selectedPath.getLastPathComponent()), 0,
							false));
			lblName.setSize((int) pathBounds.getWidth(), (int) pathBounds.getHeight());

			dragImage = DragGlassPane.createDragImage(lblName, UIManager
							.getColor("Table.selectionBackground"), 0.5f);
		} else {
			String strText = LocaleUtils.getString("Resources/Contact/LocaleInfo",
					"Move_selected_contact");
			JLabel lblName = new JLabel();
			lblName.setText(strText);
			lblName.setSize(lblName.getPreferredSize());
			dragImage = DragGlassPane.createDragImage(lblName, UIManager
					.getColor("Table.selectionBackground"), 0.5f);
		}

		FileDragTransferable transferable = new FileDragTransferable(owner.host, 
				owner.getSourceData(), null, owner.contactActions, this);
		
		// Published before startDrag so dragOver and drop can recognize an in-app contact drag;
		// dragDropEnd clears it.
		owner.host.setDragObject(transferable);

		aEvent.startDrag(null, dragImage, new Point(5, 5),
						transferable, this);

		// Where the platform cannot show a drag image, draw it on a glass pane.
		if (!DragSource.isDragImageSupported()) {
			glassPane = DragGlassPane.create();
			JRootPane glassPaneParent = this.owner.host.getDesktopExtensions().getGlassPaneParent(this);
			glassPaneParent.setGlassPane(glassPane);
			
			Point p = new Point(lastLoc.x, lastLoc.y);
			SwingUtilities.convertPointToScreen(p, this);
			
			// The origin is in screen coordinates and the second point is the pointer's offset
			// inside the row, so the image stays where it was grabbed.
			glassPane.showDragImage(dragImage, true, p, 
					new Point(lastLoc.x - pathBounds.x, lastLoc.y - pathBounds.y));
			glassPane.setCursor(DragSource.DefaultCopyNoDrop);
		}
	}
	
	@Override
	public void dragOver(DropTargetDragEvent aEvent) {

		// No contact drag is in progress in the host, so only a file list drag is accepted,
		// keeping the user's chosen action.
		if (!(owner.host.getDragObject() instanceof FileDragTransferable)) {
			if (aEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				aEvent.acceptDrag(aEvent.getDropAction());
			}
			else {
				aEvent.rejectDrag();
			}
			return;
		}

		
		Point scrLoc = aEvent.getLocation();
		TreePath path = getClosestPathForLocation(scrLoc.x, scrLoc.y);
		ColoredTreeNode groupNode = null;
		FileDragTransferable transferable = (FileDragTransferable) owner.host.getDragObject();
		// A non-null message marks the spot invalid; a node is highlighted only for drags that
		// came from this tree.
		String dropError = checkDrop(path, transferable);
		if (dropError != null) {
		 	aEvent.rejectDrag();
			dropCursor = DragSource.DefaultCopyNoDrop;
		}
		else {
			aEvent.acceptDrag(aEvent.getDropAction());

			if (transferable.sourceComponent == this) {
				groupNode = (ColoredTreeNode) path.getLastPathComponent();
			}
		
			if (aEvent.getDropAction() == DnDConstants.ACTION_COPY)
				dropCursor = DragSource.DefaultCopyDrop;
			else
				dropCursor = DragSource.DefaultMoveDrop;
		}

		// A node that holds no contact stands for its parent group; the path follows it unless
		// that parent is the root.
		if (groupNode != null
				&& !(groupNode.getUserObject() instanceof ContactInfoDetails)) { // Info node: use its group node
			groupNode = (ColoredTreeNode) groupNode.getParent();
			if (groupNode != owner.rootNode) {
				path = path.getParentPath(); // Set path to parent group node.
			}
		}
		// The highlight is redrawn only when the target node changes, so repeated events over one
		// group do nothing; a null groupNode just clears it.
		if (highlightNode != groupNode) {
			clearHighlight();
			if (groupNode != null) {
				highlightNode = groupNode;

				setDropPath(path);
				savedColor = highlightNode.getTextColor();
				highlightNode.setTextColor(java.awt.Color.blue);
				owner.treeModel.nodeChanged(highlightNode);
			}
		}
	}

	private void clearHighlight() {
		// The saved colour is restored before highlightNode is reset, and nodeChanged makes the
		// model repaint that row.
		setDropPath(null);
		if (highlightNode != null) {
			highlightNode.setTextColor(savedColor);
			owner.treeModel.nodeChanged(highlightNode);
		}
		highlightNode = null;
	}
	
	@Override
	public void paintComponent(Graphics g) {
		ThemeUtils.paintBackground(g, false);

		super.paintComponent(g);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent aEvent) {
		// Re-runs the full dragOver check so acceptance, cursor and highlight follow the new
		// action.
		this.dragOver(aEvent);
	}

	@Override
	public void dragEnter(DropTargetDragEvent aEvent) {
		this.dragOver(aEvent);
	}

	@Override
	public void dragExit(DropTargetEvent aEvent) {
		clearHighlight();
		// With dropCursor cleared, updateDragCursor stops putting a drop cursor back on the glass
		// pane outside the tree.
		dropCursor = null;
		if (glassPane != null) {
			glassPane.setCursor(null);
		}
	}

	@Override
	public void drop(DropTargetDropEvent aEvent) {
		try {

			Transferable tr = aEvent.getTransferable();
			// Anything that is not a contact drag is either a file list, imported through the
			// dialog, or rejected.
			if (!tr.isDataFlavorSupported(ContactModulePanel.contactDragFlavor)) {
				if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

					FileImportDialog displayDialog = new FileImportDialog(DialogUtils.getFrameForComponent(
							this), false, owner.host, owner.contactActions);
					displayDialog.setVisible(true);
					
					List fileListTmp=null;
		            try {
		            	// Accepting must come before getTransferData; a failure is logged and the
		            	// drop still completes, with no files handed to the dialog.
		            	aEvent.acceptDrop(aEvent.getDropAction());
						fileListTmp=(List)tr.getTransferData(DataFlavor.javaFileListFlavor);
					}
					catch (Throwable e1) {
						UVCLogger.log(e1, null, true);
					} 

					aEvent.getDropTargetContext().dropComplete(true);
					if(fileListTmp != null) {
						File [] files = new File[fileListTmp.size()];
						fileListTmp.toArray(files);
						displayDialog.importFiles(files);						
					}
					return;
				}
				else { // Don't accept unrelated things.
					ThemeUtils.rejectDrop(aEvent);
					return;
				}
			}
			
			if (!aEvent.isLocalTransfer()) {
				ThemeUtils.rejectDrop(aEvent);
				return;
			}

			FileDragTransferable transferable = (FileDragTransferable) tr.getTransferData(ContactModulePanel.contactDragFlavor);

			Point pDest = aEvent.getLocation();
			TreePath treePathDest = getClosestPathForLocation(pDest.x, pDest.y);
			// The spot is checked again here because dragOver's verdict is not stored.
			String dropError = checkDrop(treePathDest, transferable);

			if (dropError != null) {
				ThemeUtils.rejectDrop(aEvent);
				return;
			}

			boolean copy = (aEvent.getDropAction() == DnDConstants.ACTION_COPY);
			aEvent.acceptDrop(aEvent.getDropAction());
			ColoredTreeNode groupNode = null;

			// Same parent substitution as in dragOver but without the root test; a null path
			// leaves groupNode null.
			if (treePathDest != null) {
				groupNode = (ColoredTreeNode) treePathDest.getLastPathComponent();
				if (groupNode != null && !(groupNode.getUserObject() instanceof ContactInfoDetails)) { // Info node: use its group node
					groupNode = (ColoredTreeNode) groupNode.getParent();
				}
			}
			
			// Drags from this tree move the current selection to the group; drags from another
			// component are applied for the current user and group, copying or moving by the drop
			// action.
			if (transferable.sourceComponent == this) {
				owner.moveContacts(getSelectionPaths(), groupNode, copy);
			} else {

				if (copy) {
					owner.contactActions.updateContactFields(transferable.sources, owner.currentUser.getUserCode(), 
							owner.currentUser.getUserCode(), owner.currentGroup);
				}
				else {
					owner.contactActions.moveContacts(transferable.sources, 
							owner.currentUser.getUserCode(), owner.currentUser.getUserCode(), owner.currentGroup);
				}
			}
			aEvent.getDropTargetContext().dropComplete(true);
		} catch (Throwable tExp) {
			UVCLogger.log(tExp, tExp.toString(), false);
			ThemeUtils.rejectDrop(aEvent);
		}
	}

	public void dragOver(DragSourceDragEvent aEvent) {
		updateDragCursor();
	}

	@Override
	public void dragExit(DragSourceEvent aEvent) {
		updateDragCursor();
	}

	public void dropActionChanged(DragSourceDragEvent aEvent) {
		updateDragCursor();
	}

	public void dragEnter(DragSourceDragEvent aEvent) {
		updateDragCursor();
	}

	/**
	 * Acts only in the glass pane fallback and only when the cursor differs, so repeated drag
	 * events do not reset it.
	 */
	private void updateDragCursor() {

		// Switch cursor if necessary
		if (glassPane != null && dropCursor != null &&
				glassPane.getCursor() != dropCursor) {
			glassPane.setCursor(dropCursor);
		}
	}

	/**
	 * Returns null when the drop is allowed and a message otherwise. Drags from other components
	 * are always allowed, even with no destination. For this tree the resolved node must hold a
	 * contact and is accepted if it is the root; otherwise it must be a group that is neither a
	 * dragged contact nor below one: dragging group A onto its child group B fails because B's
	 * parent A equals a source.
	 */
	private String checkDrop(TreePath aDestination, FileDragTransferable aTransfer) {

		boolean reject = aDestination == null;

		// Only drops dragged from this tree are checked
		if (aTransfer.sourceComponent != this) {
			return null;
		}

		if (reject) {
			 return "Destination is null";
		}
		ColoredTreeNode destination = (ColoredTreeNode) aDestination.getLastPathComponent();

		if (destination != null
				&& !(destination.getUserObject() instanceof ContactInfoDetails)) {
			destination = (ColoredTreeNode) destination.getParent();
		}
		if (destination == null
				|| !(destination.getUserObject() instanceof ContactInfoDetails)) {
			return LocaleUtils.getString("Resources/Contact/LocaleInfo",
			"Invalid_drop_location.");
		} else if (destination == owner.rootNode) {
			return null;
		} else {

			// Check if drop target is a group
			ContactInfoDetails user = (ContactInfoDetails) destination.getUserObject();
			if (!reject && !user.isGroupContact()) {
				return LocaleUtils.getString("Resources/Contact/LocaleInfo",
						"Invalid_drop_location.");
			}

			// Check if drop target is one of the source users, or is a descendant
			// of one
			if (!reject) {
				for (int i = 0; !reject && i < aTransfer.sources.length; i++) {
					if ((aTransfer.sources[i]) == user) {

						return LocaleUtils.getString("Resources/Contact/LocaleInfo",
								"Invalid_drop_location.");
					} else {
						// test if dest is a descendant of source
						ColoredTreeNode testNode = (ColoredTreeNode) destination.getParent();
						// The walk climbs parents until it leaves the contact nodes, comparing
						// each contact ancestor with the source.
						while (!reject && testNode != null
								&& testNode.getUserObject() instanceof ContactInfoDetails) {
							if (((ContactInfoDetails) testNode.getUserObject())
									.equals(aTransfer.sources[i])) {
								return LocaleUtils.getString("Resources/Contact/LocaleInfo",
								"Invalid_drop_location.");

							} else {
								testNode = (ColoredTreeNode) testNode.getParent();
							}
						}
					}
				}
			}
			return null;
		}

		
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent aEvent) {
		if (glassPane != null) {
			glassPane.setCursor(null);
			glassPane.finishDrag(aEvent);
		}
		clearHighlight();
		
		Object dragObj = owner.host.getDragObject();
		if (dragObj instanceof FileDragTransferable) {
			((FileDragTransferable)dragObj).sendPendingFiles();
		}
		// Left set, this object would make later external file drags look like contact drags in
		// dragOver.
		owner.host.setDragObject(null); // trash the drag source object

		this.repaint();

		if (aEvent.getDropSuccess()) {
			if (aEvent.getDropAction() == DnDConstants.ACTION_MOVE) {
			}
		}
	}
}
