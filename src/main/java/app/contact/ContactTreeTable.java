/*
 * Shows contacts in a tree table that works as both drag source and drop target.
 * dragGestureRecognized starts a drag only from a selected row and packs the selected contacts and
 * nodes into a FileDragTransferable. dragOver finds the node under the pointer and checks that the
 * dragged entries may land there. It records that node in hoverNode, hoverPath and hoverGroup,
 * then accepts or rejects by group-by mode, and clearDropHighlight undoes the record. drop finds
 * the node the same way, then imports files, moves contacts, loads nodes or starts a
 * CategoryDropTask, depending on where the drag came from and on the mode.
 */
package app.contact;

import com.uvc.ui.DialogUtils;
import com.uvc.ui.FormattedEditor;
import com.uvc.ui.ThemeUtils;
import com.uvc.ui.TypedModel;
import com.uvc.ui.cell.ChoiceValue;
import com.uvc.ui.cell.NodeLabel;
import com.uvc.ui.image.ImageUtils;
import com.uvc.ui.tree.ContactNode;
import com.uvc.ui.treetable.TreeTable;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

import util.PhoneFormatter;
import model.ContactFieldLink;
import model.attachment.ContactViewHost;

/**
 * Tree table of contacts that is both drag source and drop target. Internal drags carry the
 * selection as FileDragTransferable; outside drags are accepted only as file lists.
 */
class ContactTreeTable extends TreeTable implements DragGestureListener, DropTargetListener {

    final ContactBrowserPanel owner;

    private int dragAction = DnDConstants.ACTION_COPY_OR_MOVE;
    /**
     * Highlight state shared by dragOver and clearDropHighlight: the node and path under the
     * pointer, and the label the node had when highlighted, which is written back on clear.
     */
    private ContactNode hoverNode;
    private TreePath hoverPath;
    private NodeLabel hoverGroup;

    public ContactTreeTable(ContactBrowserPanel owner, ContactTreeModel model) {
        super(model, false);
        this.owner = owner;
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        DragGestureRecognizer dgr = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, dragAction, this);

        // createDefaultDragGestureRecognizer can return null, so the source actions are narrowed
        // only when a recognizer exists.
        if (dgr != null) {
            dgr.setSourceActions(dgr.getSourceActions() & ~4);
        }

        configure(true);

        // Registering this as the listener routes dragEnter, dragOver, dragExit, dropActionChanged
        // and drop on the table to the methods below.
        new DropTarget(this, this);

        initTree();
    }

    protected int getFilterType() {
        // Keeps model type 1 or 7 and maps any other type to 1, so a model of type 3 filters as
        // type 1.
        int contactType = ((TypedModel) getModel()).getType();
        if (contactType != 1 && contactType != 7) {
            contactType = 1;
        }
        return contactType;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // handlePopup is offered both the press and the release event, each after the table's own
        // handling.
        super.mousePressed(event);
        owner.handlePopup(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
        owner.handlePopup(event);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        super.mouseClicked(event);
        // A double-click runs the default action for a group node or any node that is not a
        // ContactNode, and a plain ContactNode does nothing. GroupNode is tested first because it
        // is itself a ContactNode.
        if (event.getClickCount() == 2) {
            TreePath path = owner.contactTable.getTree().getSelectionPath();
            if (path == null) {
                return;
            }
            if (path.getLastPathComponent() instanceof GroupNode) {
                owner.performDefaultAction(false);
            } else if (!(path.getLastPathComponent() instanceof ContactNode)) {
                owner.performDefaultAction(false);
            }
        }
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Object value = getValueAt(row, column);
        // Cells holding a tree node get no editor component.
        if (value instanceof ContactNode) {
            return null;
        }
        Component comp = editor.getTableCellEditorComponent(this, value, isCellSelected(row, column), row, column);
        if (comp instanceof JComponent) {
            JComponent jComp = (JComponent) comp;
            // Focus leaving the editor returns to the table unless the editor already names a next
            // component.
            if (jComp.getNextFocusableComponent() == null) {
                jComp.setNextFocusableComponent(this);
            }
        }
        if (comp instanceof FormattedEditor) {
            // A null value starts an empty phone field in the contact book's default format.
            // Otherwise the format is looked up from the link's type and name.
            if (value == null) {
                owner.selectionModel.setFormat(PhoneFormatter.FORMATS[owner.contactBook.phoneFormat]);
                owner.selectionModel.setValue("");
            } else {
                ContactFieldLink link = (ContactFieldLink) value;
                int phoneFormat = PhoneFormatter.findFormat(link.getType(), link.getName());
                owner.selectionModel.setFormat(PhoneFormatter.FORMATS[phoneFormat]);
                owner.selectionModel.setValue(link.getName());
            }
        } else if (comp instanceof JTextField) {
            String st;
            if (value == null) {
                st = "";
            } else {
                st = value.toString();
            }
            ((JTextField) comp).setText(st);
        }
        else if (comp instanceof JComboBox) {
          JComboBox combo = (JComboBox)comp;
          if (value == null)
            combo.setSelectedIndex(0);
          else {
            // An Integer key selects that index, so key 2 selects the third item. For other keys
            // only model column 8 refills the category list and selects the entry matching the
            // value's text.
            if (((ChoiceValue)value).key instanceof Integer)
              combo.setSelectedIndex(((Integer)((ChoiceValue)value).key).intValue());
            else if (convertColumnIndexToModel(column) == 8) {
              owner.treeModel.fillCategoryCombo(value.toString());
              ContactViewHost.selectMatching(combo, owner.actions.getCategoryArray(), value.toString());
            }
          }
        }
        return comp;
    }

    public void dragGestureRecognized(DragGestureEvent event) {
        Point locPress = event.getDragOrigin();
        // Dragging starts only from a row that is already selected, and never for a read-only user
        // or without a selected contact.
        if (!isRowSelected(rowAtPoint(locPress))) {
            return;
        }

        ContactInfoDetails selectedContact = owner.getSelectedContact();
        if ((selectedContact == null) || owner.actions.isUserReadOnly())
            return;
        String name = selectedContact.toString();
        // The drag label shows the contact's text, or a localized move message when that text is
        // empty or several rows are selected.
        if ((name.length() == 0) || (getSelectedRowCount() > 1))
          name = LocaleUtils.getString("Resources/Contact/LocaleInfo", "Move_selected_contact");
        JLabel dragLabel = new JLabel();
        dragLabel.setText(name);
        dragLabel.setIcon(owner.actions.getContactIcon(selectedContact, false));
        dragLabel.setSize(dragLabel.getPreferredSize());
        BufferedImage image = ImageUtils.createDragImage(dragLabel, UIManager.getColor("Table.selectionBackground"), 0.5f);
        // dragOver and drop tell an internal drag by owner.application.getDragObject() being a
        // FileDragTransferable, not by the event's transferable.
        FileDragTransferable transferable = new FileDragTransferable(owner.application, owner.getSelectedContacts(), owner.getSelectedNodes(), owner.actions, this);
        transferable.startDrag(event, this,
              image, locPress, null, owner.application.getDesktopExtensions().getGlassPaneParent(this));
    }

    public void dragOver(DropTargetDragEvent event) {
        // An outside drag is accepted only when it offers a file list, which drop imports.
        if (!(owner.application.getDragObject() instanceof FileDragTransferable)) {
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                event.acceptDrag(event.getDropAction());
            else
                event.rejectDrag();
            return;
        }
        boolean groupOnly = (event.getDropAction() == DnDConstants.ACTION_COPY);
        FileDragTransferable dragObj = (FileDragTransferable) owner.application.getDragObject();
        // Copy drags are rejected in every group-by mode except 4, and drop passes the copy action
        // on as a flag only in that mode.
        if ((event.getDropAction() == DnDConstants.ACTION_COPY) && (owner.actions.getGroupByMode() != 4)) {
            event.rejectDrag();
        } else {

            ContactNode hoverNewNode = null;
            Point pt = event.getLocation();
            TreePath p = getTree().getClosestPathForLocation(pt.x, pt.y);
            // A ContactListEntry row stands for its parent node, and the path is cut back to that
            // node so the highlight and the ancestor checks use the node's own path.
            if (p != null) {
                if (p.getLastPathComponent() instanceof ContactNode) {
                    hoverNewNode = (ContactNode) p.getLastPathComponent();
                } else if (p.getLastPathComponent() instanceof ContactListEntry) {
                    hoverNewNode = ((ContactListEntry) p.getLastPathComponent()).getParent();
                    p = p.getParentPath();
                }
            }
            // The target is dropped when any dragged entry already sits under it, or when a
            // dragged group would land on itself or inside one of its subgroups.
            if ((hoverNewNode != null) && (dragObj.entries != null)) {
                for (int i = 0; i < dragObj.entries.length; i++) {
                    if (dragObj.entries[i] != null) {
                        if (dragObj.entries[i].getParent() == hoverNewNode) {
                            hoverNewNode = null;
                            break;
                        }
                        if ((hoverNewNode instanceof GroupNode) && (dragObj.entries[i].contact.isGroupContact())) {
                            if (!isDropAllowed(dragObj.entries[i], (GroupNode) hoverNewNode, p)) {
                                hoverNewNode = null;
                                break;
                            }
                        }
                    }
                }
            }
            // The highlight changes only when the target changes, and the root is never
            // highlighted. Only the column 1 cell of the target row is repainted.
            if (hoverNode != hoverNewNode) {
                clearDropHighlight();

                if ((hoverNewNode != null) && (hoverNewNode != owner.treeModel.getRoot())) {
                    getTree().setDropPath(p);
                    hoverNode = hoverNewNode;
                    hoverGroup = hoverNode.nodeData;
                    hoverPath = p;
                    int row = getTree().getRowForPath(p);
                    repaint(getCellRect(row, convertColumnIndexToView(1), false));
                }
            }

            // && binds tighter than ||, so the drag is rejected when there is no target, or when
            // the target is the root and the mode is neither 1 nor 4. A root target in mode 1 is
            // accepted.
            if ((hoverNewNode == null) || (hoverNewNode == owner.treeModel.getRoot()) && (owner.actions.getGroupByMode() != 1) &&
                    (owner.actions.getGroupByMode() != 4)) {
                event.rejectDrag();
            } else
                event.acceptDrag(event.getDropAction());
        }
    }

    // a group may not be dropped onto itself or into one of its own subgroups
    private boolean isDropAllowed(ContactListEntry dragNode, GroupNode targetNode, TreePath p) {
        if (targetNode == null) {
            return false;
        }
        // A drop on the group's own node is refused first. The loop then walks the target's
        // ancestors, starting at its parent, and refuses if any GroupNode among them wraps the
        // dragged entry.
        if (dragNode == targetNode.contact) {
            return false;
        }
        TreePath parent = p.getParentPath();
        while ((parent != null) && (parent.getPathCount() > 0)) {
            // Each ancestor is cast to ContactNode, so the tree must hold only ContactNode objects
            // above the target.
            ContactNode node = (ContactNode) parent.getLastPathComponent();
            if (node instanceof GroupNode) {
                if (((GroupNode) node).contact == dragNode) {
                    return false;
                }
            }
            parent = parent.getParentPath();
        }
        return true;
    }

    private void clearDropHighlight() {
        // The tree's drop path is always cleared. The saved label is written back and the old row
        // repainted only when a node was highlighted, so repeated calls do no harm.
        getTree().setDropPath(null);
        if (hoverNode != null) {
            hoverNode.nodeData = hoverGroup;
            int row = getTree().getRowForPath(hoverPath);
            repaint(getCellRect(row, convertColumnIndexToView(1), false));
            hoverNode = null;
        }

    }

    /**
     * A changed drop action is judged again as a hover, since copy and move can get different
     * answers.
     */
    public void dropActionChanged(DropTargetDragEvent event) {
        dragOver(event);
    }

    public void dragEnter(DropTargetDragEvent event) {
        // Entering runs the full hover check, so the pointer shows accept or reject from the first
        // moment.
        dragOver(event);
    }

    public void dragExit(DropTargetEvent event) {
        // Leaving the table removes the highlight.
        clearDropHighlight();
    }

    public void drop(DropTargetDropEvent event) {
        // The highlight is removed before any outcome, including rejection or an exception.
        clearDropHighlight();
        try {
            Transferable txfer = event.getTransferable();
            if (!(owner.application.getDragObject() instanceof FileDragTransferable)) {
                if (txfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    // The import dialog is shown before the file list is read, and acceptDrop
                    // comes before getTransferData, as the drag-and-drop API requires.
                    FileImportDialog importDialog = new FileImportDialog(DialogUtils.getFrameForComponent(this), false, owner.application, owner.actions);
                    importDialog.setVisible(true);
                    java.util.List fileList = null;
                    try {
                        event.acceptDrop(event.getDropAction());
                        fileList = (java.util.List) txfer.getTransferData(DataFlavor.javaFileListFlavor);
                    } catch (Throwable e) {
                        UVCLogger.log(e,null,true);
                    }
                    // The drop succeeds only when the transfer data could be read. Files are
                    // imported only when the list was obtained.
                    event.getDropTargetContext().dropComplete(fileList != null);
                    if (fileList != null) {
                        // The raw List is copied into a File array for importFiles. Under the
                        // javaFileListFlavor contract it holds File objects.
                        File[] files = new File[fileList.size()];
                        fileList.toArray(files);
                        importDialog.importFiles(files);
                    }
                } else {
                    ThemeUtils.rejectDrop(event);
                }
                return;
            }
            // The target node is found exactly as in dragOver.
            ContactNode node = null;
            Point pt = event.getLocation();
            TreePath p = getTree().getClosestPathForLocation(pt.x, pt.y);
            if (p != null) {
                if (p.getLastPathComponent() instanceof ContactNode) {
                    node = (ContactNode) p.getLastPathComponent();
                } else if (p.getLastPathComponent() instanceof ContactListEntry) {
                    node = ((ContactListEntry) p.getLastPathComponent()).getParent();
                    p = p.getParentPath();
                }
            }
            FileDragTransferable dragObj = (FileDragTransferable) owner.application.getDragObject();
            // Rejection follows the same rule as dragOver: no node, or the root outside modes 1
            // and 4.
            if (node == null || (node == owner.treeModel.getRoot() && (owner.actions.getGroupByMode() != 1) &&
                    (owner.actions.getGroupByMode() != 4))) {
                ThemeUtils.rejectDrop(event);
            } else {
                event.acceptDrop(event.getDropAction());
                // Completion is reported right after acceptance, before any contact is changed.
                event.getDropTargetContext().dropComplete(true);
                // Mode 2 assigns contacts to the node's kind. Mode 4 loads nodes in the
                // background, with the copy action as a flag. Other modes run CategoryDropTask.
                if (owner.actions.getGroupByMode() == 2) {
                    // The current user's code is passed as both user arguments.
                    owner.actions.moveContacts(dragObj.sources, owner.currentUser.getUserCode(), owner.currentUser.getUserCode(), owner.getNodeKind(node));
                } else if (owner.actions.getGroupByMode() == 4) {
                    owner.loadNodesInBackground(dragObj.entries, node, event.getDropAction() == DnDConstants.ACTION_COPY);
                }
                else {
                    // The wait cursor is cleared in CategoryDropTask.runSwingUpdate.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // A drop on the root becomes a null category, which CategoryDropTask turns
                    // into removal from each contact's current category.
                    String destinationCategory = ((node == owner.treeModel.getRoot()) ? null : node.toString());
                    owner.application.getThreadPool().invokeInBackground(new CategoryDropTask(this, dragObj, destinationCategory));

                }
            }
        } catch (Throwable t) {
            // Any Throwable during the drop is logged and the drop is rejected.
            UVCLogger.log(t, t.toString(), false);
            ThemeUtils.rejectDrop(event);
        }
    }
}
