/*
 * Shows a user's group contacts as a tree in a scroll pane, with the current user as the root
 * node's object. valueChanged keeps selectedPath and selectedNode in step with the tree's
 * selection. nodeToInfo and getSourceData turn selected paths into the ContactInfoDetails they
 * hold, skipping nodes that hold anything else. moveContacts hands the paths, the target node and
 * the copy flag to a MoveContactsTask on the host's thread pool.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.tree.ColoredTreeNode;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The older browser of a user's group contacts: a ContactTree whose nodes hold ContactInfoDetails
 * (a group's members below it), with drag and drop between groups through MoveContactsTask.
 */
class ContactTreePanel extends JPanel implements TreeSelectionListener {
    final AbstractApplication host;
    final GlobalPoolInterface globalPool;
    final ContactModulePanel contactActions;
    final ColoredTreeNode rootNode;
    final DefaultTreeModel treeModel;
    final ContactTree tree;
    UserInfoData currentUser;
    int currentGroup = -1;
    ColoredTreeNode selectedNode;
    TreePath selectedPath;

    ContactTreePanel(AbstractApplication host, GlobalPoolInterface globalPool, ContactModulePanel contactActions, UserInfoData currentUser) {
        super(new BorderLayout());
        this.host = host;
        this.globalPool = globalPool;
        this.contactActions = contactActions;
        this.currentUser = currentUser;
        // The root's user object is the UserInfoData, not a ContactInfoDetails, so nodeToInfo
        // answers null for the root.
        rootNode = new ColoredTreeNode(currentUser);
        treeModel = new DefaultTreeModel(rootNode);
        tree = new ContactTree(this);
        tree.setModel(treeModel);
        tree.addTreeSelectionListener(this);
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * getSelectionPath gives the first selected path, or null with nothing selected; nodeForPath
     * then makes selectedNode null too.
     */
    public void valueChanged(TreeSelectionEvent e) {
        selectedPath = tree.getSelectionPath();
        selectedNode = nodeForPath(selectedPath);
    }

    ColoredTreeNode nodeForPath(TreePath path) {
        return path == null ? null : (ColoredTreeNode) path.getLastPathComponent();
    }

    ContactInfoDetails nodeToInfo(TreePath path) {
        ColoredTreeNode node = nodeForPath(path);
        if (node != null && node.getUserObject() instanceof ContactInfoDetails) {
            return (ContactInfoDetails) node.getUserObject();
        }
        return null;
    }

    /**
     * The contacts of the selected nodes, in selection order.
     */
    ContactInfoDetails[] getSourceData() {
        // The array can be shorter than the selection, because nodes without a ContactInfoDetails
        // are left out; with no selection, getSelectionPaths is null and the loop guard yields an
        // empty array.
        ArrayList list = new ArrayList();
        TreePath[] paths = tree.getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++) {
            ContactInfoDetails contact = nodeToInfo(paths[i]);
            if (contact != null) {
                list.add(contact);
            }
        }
        return (ContactInfoDetails[]) list.toArray(new ContactInfoDetails[list.size()]);
    }

    void moveContacts(TreePath[] paths, ColoredTreeNode target, boolean copy) {
        // The move runs off the event thread; the task gets this panel along with the paths, the
        // target and the copy flag.
        host.getThreadPool().invokeInBackground(new MoveContactsTask(this, paths, target, copy));
    }
}
