/*
 * Base for top-level menus that hold title, subtitle, header, footer and hint strings. When
 * getFeatureStatusUpdate is set, a menu registers with the main movie state while shown, or asks
 * the black title state to refresh its buttons. Registering runs before the base popup setup, and
 * unregistering runs before the base reset.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.controller.foundation.MenuNavigator;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.BlackTitleState;
import com.wb.bdj.controller.fsm.MainMovieState;

import java.util.Properties;

public class TopMenu extends Menu {

	String titleText="";
    String subtitleText="";
    String headerText = "";
    String footerText = "";
    String hintText = "";

    /**
     * Off by default; only when it is set do setPopupArgs and resetForPopup touch the current
     * state.
     */
    protected boolean getFeatureStatusUpdate = false;
    
	protected TopMenu( String id, Menu parent, Properties props, MenuManager man) {
		super( id, parent, props, man);
	}

    /**
     * When feature status updates are enabled, lets the current state
     * know about this menu before it is shown. resetForPopup() undoes
     * the registration with the main movie state.
     */
	public void setPopupArgs(Object[] args) {
		if(getFeatureStatusUpdate) {
			BDJState state = BdjStateManager.getInstance().getCurrentState();
			if(state instanceof MainMovieState) {
				((MainMovieState)state).addTopMenu(this);
			} else if(state instanceof BlackTitleState) {
				((BlackTitleState)state).refreshMenuButtons();
			}
		}
		super.setPopupArgs(args);
	    
	}

	public MenuCallback resetForPopup(Object[] args) {
		if(getFeatureStatusUpdate) {
			BDJState state = BdjStateManager.getInstance().getCurrentState();
			// Only a main movie state gets a removal call.
			if(state instanceof MainMovieState) {
				((MainMovieState)state).removeTopMenu(this);
			}
		}
		return super.resetForPopup(args);
	    
	}	
	
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		// Equal only to this same instance or to a navigator entry whose menu is this instance,
		// both compared by reference.
		if(obj instanceof MenuNavigator.MenuEntry)
			return this == ((MenuNavigator.MenuEntry)obj).menu;
		else if(obj instanceof TopMenu)
			return this == (TopMenu)obj;
		else
			return false;
	}

}
