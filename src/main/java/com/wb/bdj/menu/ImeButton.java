/*
 * A button that works out from its onEnterPressed call whether it is the "on" choice of an IME
 * toggle and which state id it refers to. The result depends on the call's target, its method name
 * and its arguments. ImeMenu reads stateOn and stateId to pair the on and off buttons.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.controller.custom.MenuTinyController;

import java.util.Properties;

public class ImeButton extends MenuButton {

	boolean stateOn = false;
	String stateId = null;
	
	public ImeButton(String id, Menu parent, Properties childProps,
			MenuManager menuManager) {
		super(id, parent, childProps, menuManager);
		
		// Reads the property here so the override below can work out the state from the parsed
		// call.
		setOnEnterPressed(childProps.getProperty(id + ".onEnterPressed"));
		}
	
	void setOnEnterPressed(String tinyCall) {
    	// Only the first call with no handler set is applied; later calls are ignored.
    	if (this.onEnterPressed == null) {
    		super.setOnEnterPressed(tinyCall);
    		boolean onButton = false;
    		if (onEnterPressed != null) {
    			Object[] onEnterArgs = onEnterPressed.getArgs();
    			// With four arguments, the third must be "on" for the on state, and the fourth is
    			// taken as the state id.
    			if((onEnterArgs != null) && (onEnterArgs.length == 4)){
    				onButton= "on".equals((String) onEnterArgs[2]);
    				stateOn = onButton;
    				stateId = (String) onEnterArgs[3];
    			}
    			else if((onEnterArgs != null) && (onEnterArgs.length == 3) && (onEnterPressed.target instanceof MenuTinyController)){
    				onButton= true;
    				stateOn = onButton;
    			}
    			else if((onEnterArgs != null) && (onEnterPressed.target instanceof FeaturePlaybackTinyController) && onEnterPressed.method != null && "mmmAction".equalsIgnoreCase(onEnterPressed.method.getName())){
    				onButton= true;
    				stateOn = onButton;
    			} else if((onEnterArgs != null) && (onEnterPressed.target instanceof FeaturePlaybackTinyController) && (onEnterArgs.length == 3) && "toggleFocusPoint".equalsIgnoreCase(onEnterPressed.method.getName())) {
    				onButton = true;
    				stateOn = onButton;
    				stateId = (String) onEnterArgs[2];
    			}
    		}
    }
    	
	}
	public boolean isStateOn() {
		return stateOn;
	}
	public String getStateId() {
		return stateId;
	}
	

}
