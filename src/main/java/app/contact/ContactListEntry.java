/*
 * Wraps one contact as a tree item under a parent node. The label node is built once from the
 * contact's text and icon, while toString reads the contact on each call.
 */
package app.contact;

import com.uvc.gui.node.LabelNode;
import com.uvc.gui.node.NodeIcon;
import com.uvc.gui.tree.TreeItem;
import com.uvc.ui.tree.ContactNode;

import javax.swing.ImageIcon;

public final class ContactListEntry implements TreeItem
{
	ContactInfoDetails contact;
	LabelNode treeNode;
	ContactNode parent;

	ContactListEntry(ContactInfoDetails contact,ImageIcon img,ContactNode parent)
	{
		this.contact=contact;
		this.parent=parent;
		treeNode=new LabelNode(contact.toString(),new NodeIcon(null,img),null);
	}
	public Object getNode()
	{
		return treeNode;
	}
	public ContactNode getParent()
	{
		return parent;
	}
	@Override
	public String toString()
	{
		return contact.toString();
	}
}
