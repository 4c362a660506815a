package com.wb.bdj.controller.custom;

import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.menu.Menu;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.MenuObject;
import com.wb.bdj.menu.TopMenu;

/**
 * MenuTinyController is the tiny controller for menus such as metadata, scene
 * select, etc. 
 * 
 *
 */
public class MenuTinyController extends TinyController{
	public MenuTinyController(String strName){
		super(strName);
	}

	/**
	 * Only Menu objects are shown. An unknown name or a non-Menu object is ignored. The cast
	 * assumes every Menu reached here is also a TopMenu.
	 */
	public void activateMenu(MenuButton trigger, MenuController ctrlr, String menuName){
		MenuObject targetMenu = ctrlr.getMenuObject(menuName);
		if(targetMenu instanceof Menu){
			// all of these dialog type menus need to know what button opened them
			((Menu)targetMenu).setTriggerButton(trigger);
			ctrlr.showTopMenu((TopMenu)targetMenu, null);
		}		
	}
	
	/**
	 * pop-up dismissal:
	 * dismiss parent menu therefore focusing on the button (wrapper)
	 */
	public void dismissParentMenu(MenuButton trigger, MenuController ctrlr){
		// Focusing the trigger is what dismisses the pop-up.
		ctrlr.focusButton(trigger);
	}
}
