/*
 * Keeps a button hidden until its id is unlocked by the easter egg key listener. While disabled,
 * it reports a zero size and draws nothing. Once it is unlocked at construction or enabled later,
 * it behaves as a normal menu button.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.EasterEggKeyListener;
import com.wb.bdj.controller.foundation.GraphicsSurface;

import java.awt.Dimension;
import java.util.Properties;

public class EasterEggButton extends MenuButton {

	protected EasterEggButton(String id, Menu parent, Properties childProps, MenuManager menuManager) {
		super(id, parent, childProps, menuManager);
		if (EasterEggKeyListener.isUnlocked(id))
			setDisabled(false);
		else
			setDisabled(true);
	}
	
    /**
     * The argument is ignored; any call enables the button.
     */
    public void enable(boolean an) {
    	setDisabled(false);
    }
	
	public Dimension getSize() {
		if (!isDisabled())
			return super.getSize();
		else
			return new Dimension(0, 0);
	}
	
	   void draw(GraphicsSurface g) {
	    	// only drawn once unlocked
	    	if (!isDisabled())
	    		super.draw(g);
	    }

}
