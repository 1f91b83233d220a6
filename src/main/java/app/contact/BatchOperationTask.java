package app.contact;

import app.contacts.ContactDataQuery;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.gui.BackgroundTask;
import com.uvc.services.WindowInterface;
import model.query.GroupLinkQuery;

import java.util.List;

 /**
  * Background task for two batch operations on a DeleteUndoableEdit: operation 1 deletes the items
  * and updates the details, and operation 2 (the undo) restores the deleted items. context.count
  * is the book owner's user code. run() does the data work and runSwingUpdate() the screen work.
  */
 class BatchOperationTask implements BackgroundTask
 {
	boolean modified;
	final int operation;
	final DeleteUndoableEdit context;
	BatchOperationTask(DeleteUndoableEdit context,int operation)
	{
		this.context=context;
		this.operation=operation;
		modified=false;
	}
	public void run()
	{
		if(operation==DeleteUndoableEdit.MODE_REMOVE)
		{
			for(int i=0;i<context.items.length;i++)
			{
				if(context.items[i]!=null)
				{
					if(ContactDataQuery.deleteContact(context.panel.globalPool,context.items[i].getCode(),context.count))
					{
						// Set once any private item is deleted. The preference reload in
						// runSwingUpdate depends on it.
						if(context.items[i].isPrivate())
						{
							modified=true;
							context.panel.userPreferenceData.removeItem(0,context.items[i].getCode());
						}
						context.done=true;
					}
				}
			}
			// Details with group code 0 get their bit flags updated with mask 254, and the others
			// get their group link updated. done becomes true when any delete or update succeeds.
			for(int i=0;i<context.details.length;i++)
				if(context.details[i].groupCode==0)
					context.done|=ContactDataQuery.updateContactBitFlags(context.panel.globalPool,context.details[i].contactCode,254,0,context.count);
			for(int i=0;i<context.details.length;i++)
				if(context.details[i].groupCode!=0)
					context.done|=GroupLinkQuery.execute(context.panel.globalPool,3,0,context.details[i],context.count);
			if(context.done)
			{
				// Several items or any details broadcast code 0 for the current user. A single
				// item broadcasts its own code and owner.
				if(context.items.length>1||context.details.length>0)
					context.panel.sendRealtimeNotification(4,0,context.panel.currentUser.getUserCode());
				else
					context.panel.sendRealtimeNotification(4,context.items[0].getCode(),context.items[0].getUserCode());
			}
		}
		else if(operation==DeleteUndoableEdit.MODE_RESTORE)
		{
			for(int i=0;i<context.items.length;i++)
				if(context.items[i]!=null&&ContactDataQuery.markContactDeleted(context.panel.globalPool,context.items[i].getCode(),context.count))
					context.done=true;
			context.panel.sendRealtimeNotification(4,0,context.panel.currentUser.getUserCode());
		}
	}

	/**
	 * The cursor is always reset at the end, even when nothing was done.
	 */
	public void runSwingUpdate()
	{
		if(context.done)
		{
			if(operation==DeleteUndoableEdit.MODE_RESTORE)
			{
				for(int i=0;i<context.items.length;i++)      //items restored
				{
					if(context.items[i]!=null)
						context.panel.applyContactChange(context.items[i],true,null,false,false);
				}
				context.panel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL,null);
			}
			else if(operation==DeleteUndoableEdit.MODE_REMOVE)
			{
				// Fetched once before the loops and used to look up the contacts whose details
				// changed.
				List list=context.panel.getCachedContacts();
				for(int i=0;i<context.items.length;i++)
				{
					if(context.items[i]!=null)
					{
						context.panel.removeContact(context.items[i]);
						WindowInterface wi=context.panel.findContactWindow(context.items[i].getCode());
						if(wi!=null)
							wi.doClose(false);
					}
				}
				for(int i=0;i<context.details.length;i++)
				{
					if(context.details[i].groupCode==0)
					{
						ContactInfoDetails contact=context.panel.findContactByCode(context.details[i].contactCode,list);
						if(contact!=null)
						{
							contact.setPreferred(false);
							context.panel.applyContactChange(contact,false,null,true,false);
						}
					}
					else
						context.panel.removeContactLink(context.details[i].contactCode,context.details[i].groupCode,context.count);
				}
				// Only batches with items register this edit for undo. Detail-only batches mark
				// the last operation as not undoable.
				if(context.items.length>0) context.panel.moduleContext.getUndoManager().addEdit(context);
				else if(context.details.length>0) context.panel.moduleContext.getUndoManager().setLastOperationNotUndoableEdit();
				if(modified) context.panel.userPreferenceData.reload(0,context.count,false,true);
				context.panel.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL,null);
			}
		}
		context.panel.setCursor(null);
	}
 };
