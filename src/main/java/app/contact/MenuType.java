/*
 * Menu kinds MenuSelectionListener tells apart when a menu opens.
 */
package app.contact;

 enum MenuType
 {
	EMAILMENU,WEBMENU,CALLMENU,GROUPBYMENU,COPYMENU,MOVEMENU;
 };
