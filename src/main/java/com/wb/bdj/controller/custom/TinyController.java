package com.wb.bdj.controller.custom;

import com.wb.bdj.menu.ConfigurableObject;

/**
 * TinyController is the base class of every inner class named
 * with tiny controller adopted in the application
 * 
 */
public class TinyController extends ConfigurableObject{
	
    public TinyController (String id) {
    	super(id);
    	
    	// NOTE: attributes that the configuration should ignore
        String[] ignore = {"name", "controllerType", "id"};
        // Registration is keyed by the runtime subclass, so every tiny controller gets these
        // ignored attributes.
        ConfigurableObject.addIgnoreAttrstoHashtable (this.getClass(), ignore);        
    }
    
}
