/*
 * Fills or hands off a menu each time it opens, choosing the action by the MenuType given at
 * construction. Copy and move menus are rebuilt here with one entry per qualifying accessible
 * user; the other types call owner methods.
 */
package app.contact;

import com.uvc.data.UserInfoData;
import com.uvc.gui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.MenuGroup;

import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

 class MenuSelectionListener implements MenuListener
 {
	private MenuType menuType;

	final ContactModulePanel owner;
	MenuSelectionListener(ContactModulePanel owner,MenuType type)
	{
		this.owner=owner;
		menuType=type;
	}
	public void menuSelected(MenuEvent event)
	{
		if(menuType==MenuType.EMAILMENU)
			owner.onEmailMenuOpened(event);
		else if(menuType==MenuType.WEBMENU)
			owner.onWebMenuOpened(event);
		else if(menuType==MenuType.CALLMENU)
			owner.onPhoneMenuOpened(event);
		else if(menuType==MenuType.GROUPBYMENU)
			owner.updateGroupByMenu((MenuGroup)event.getSource());
		else if(menuType==MenuType.COPYMENU)
			populateMenu((MenuGroup)event.getSource(),false);
		else if(menuType==MenuType.MOVEMENU)
			populateMenu((MenuGroup)event.getSource(),true);
	}
	private void populateMenu(JMenu menu,boolean move)
	{
		menu.removeAll();
		ContactInfoDetails c=owner.getSelectedContact();
		// The menu stays empty with no selected contact, a contact with code 0, or a move while
		// the user is read-only.
		if(c==null||c.getCode()==0||move&&owner.isUserReadOnly())
			return;
		Iterator it=owner.getAccessibleUserList().iterator();
		while(it.hasNext())
		{
			UserInfoData u=(UserInfoData)it.next();
			// Only users whose low four access bits equal 2 are offered.
			if((u.getAccessType()&0xf)!=2)
				continue;
			String actionName=move?"MoveAction":"DuplicateAction";
			// The action name carries the target user code, e.g. "MoveAction17" for user 17, and
			// owner receives the action.
			menu.add(new ActionMenuItem(ActionFactory.createAction(null,u.toString(),actionName+u.getUserCode(),owner)));
		}
	}
	public void menuDeselected(MenuEvent event){}
	public void menuCanceled(MenuEvent event){}
 };
