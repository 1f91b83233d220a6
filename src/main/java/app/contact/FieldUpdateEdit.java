/*
 * Applies one field change to several contacts as an undoable edit. run() writes the new values
 * through ContactDataQuery.updateInPlace and mirrors them into the contacts in memory;
 * runSwingUpdate() then records the edit, updates open detail windows and the list, and sends a
 * realtime notification. undo() queues a new FieldUpdateEdit carrying the saved old values with
 * addToUndo false, so the reversal is not recorded again. The constructor sets the wait cursor,
 * which runSwingUpdate() clears whether or not the update worked.
 */
package app.contact;

import app.contacts.ContactDataQuery;
import model.ContactEntry;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.gui.BackgroundTask;
import com.uvc.services.WindowInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.Cursor;

import javax.swing.undo.AbstractUndoableEdit;

 class FieldUpdateEdit extends AbstractUndoableEdit implements BackgroundTask
 {
	private String[] oldValues;
	private String[] newValues;
	private int actionCode;
	boolean succeeded=false;
	private boolean addToUndo;
	private ContactInfoDetails[] contacts;

	final ContactModulePanel owner;
	FieldUpdateEdit(ContactModulePanel owner,
		ContactInfoDetails[] contacts,String[] newValues,int actionCode,boolean addToUndo)
	{
		super();
		this.owner=owner;
		this.contacts=contacts;
		this.newValues=newValues;
		this.actionCode=actionCode;
		this.addToUndo=addToUndo;
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	public void run()
	{
		succeeded=ContactDataQuery.updateInPlace(owner.globalPool,contacts,newValues,actionCode);
		if(succeeded)
		{
			// Old values are kept only after the stored update succeeds, and only for the action
			// codes handled below (the ones the list and detail windows send). Others stay null.
			oldValues=new String[newValues.length];
			for(int i=0;i<oldValues.length;i++)
			{
				switch(actionCode)
				{
					case 31:
						oldValues[i]=Integer.toString(contacts[i].getPriority());
						contacts[i].setPriority(Integer.parseInt(newValues[i]));
						break;
					case 33:
						oldValues[i]=contacts[i].getCategoryLinks();
						contacts[i].setCategoryLinks(newValues[i]);
						break;
					case 36:
						oldValues[i]=contacts[i].getCompany();
						contacts[i].setCompany(newValues[i]);
						break;
					case 34:
					case 40:
					case 41:
					case 42:
					case 43:
					case 44:
					case 45:
					case 46:
					case 47:
					case 48:
					case 49:
					case 51:
						// iconByNodeType maps these action codes to the node type being edited. An
						// existing node gives its name as the undo value and takes the new value,
						// with null written as an empty string; a missing node is added only for a
						// non-null value, phone-like types through addEntry with the user's phone
						// format.
						ContactInfoNodeData.ContactInfoNodeType type=(ContactInfoNodeData.ContactInfoNodeType)ContactModulePanel.iconByNodeType.get(actionCode);
						ContactEntry n=contacts[i].findNode(type);
						if(n!=null)
						{
							oldValues[i]=n.getName();
							n.setValue(newValues[i]==null?"":newValues[i]);
						}
						else if(newValues[i]!=null)
						{
							if(type==ContactInfoNodeData.ContactInfoNodeType.HPHONE
								||type==ContactInfoNodeData.ContactInfoNodeType.HPHONE2
								||type==ContactInfoNodeData.ContactInfoNodeType.BPHONE
								||type==ContactInfoNodeData.ContactInfoNodeType.BPHONE2
								||type==ContactInfoNodeData.ContactInfoNodeType.MPHONE
								||type==ContactInfoNodeData.ContactInfoNodeType.MPAGER)
							{
								contacts[i].addEntry(type,null,newValues[i],null,
										owner.userPreferenceData.phoneFormat);
							}
							else
								contacts[i].addNode(type,newValues[i]);
						}
						break;
				}
			}
		}
	}
	public void runSwingUpdate()
	{
		if(succeeded)
		{
			if(addToUndo)owner.moduleContext.getUndoManager().addEdit(this);
			for(int i=0;i<contacts.length;i++)
			{
				//synchronize the detail window
				WindowInterface wi=owner.findContactWindow(contacts[i].getCode());
				if(wi!=null)
					((ContactDetailPanel)wi.getDetailPanel()).applyFieldValue(actionCode,newValues[i]);
				owner.applyContactChange(contacts[i],false,null,false,false);
			}
			// A single contact is announced by its own code; several are announced with code 0
			// under the first contact's user code.
			if(contacts.length==1)
				owner.sendRealtimeNotification(4,contacts[0].getCode(),contacts[0].getUserCode());
			else
				owner.sendRealtimeNotification(4,0,contacts[0].getUserCode());
			// Action 33 changes category links, so the whole screen is refreshed; other actions
			// only repaint the list in view mode 1.
			if(actionCode==33)
				owner.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL,null);
			else if(owner.getViewMode()==1)
				owner.contactListPanel.repaint();
			if(actionCode==34)
				owner.contactListPanel.updateDetailForSelection();
		}
		owner.setCursor(null);
	}
	@Override
	public void undo()
	{
		super.undo();
		owner.moduleContext.getThreadPool().invokeInBackground(new FieldUpdateEdit(owner,contacts,oldValues,actionCode,false));
	}
	@Override
	public String getPresentationName()
	{
		String presentation="";
		String name=contacts!=null&&contacts[0]!=null?"\""+contacts[0].toString()+"\"":"";
		presentation=LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Update")+" "+name;
		// Names longer than 50 characters are cut to 50 and followed by "...".
		if(presentation.length()>50)
			presentation=presentation.substring(0,50)+"...";
		return presentation;
	}
 }
