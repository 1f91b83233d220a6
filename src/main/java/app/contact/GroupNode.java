/*
 * Tree node for a group entry: it is labelled with the entry's text and keeps the entry so drag
 * checks can compare it. It reports the entry's contact code as a decimal string.
 */
package app.contact;

import com.uvc.ui.cell.NodeLabel;
import com.uvc.ui.tree.ContactNode;

public class GroupNode extends ContactNode {
  final ContactBrowserPanel owner;
  ContactListEntry contact;

  public GroupNode(ContactBrowserPanel owner,ContactListEntry contact, final ContactNode parent) {
    super(contact.toString(), parent);
    this.owner = owner;
    nodeData = new NodeLabel(null, null, contact.treeNode.getNodeValue(), null, true, true);
    this.contact = contact;
  }

  public String getCodeString() {
    return Integer.toString(contact.contact.getCode());
  }

}
