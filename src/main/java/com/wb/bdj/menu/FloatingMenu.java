/*
 * A top-level menu that appears for a set duration and fades in or out through MenuAnimator. A
 * phantom button is added so the menu has something to focus. setSize fixes a width and height
 * that normal-image changes keep. setPopupArgs and resetForPopup lock on the same menu.
 * setPopupArgs also waits on a gate shared by all floating menus, then calls onExit on a
 * MenuCallback passed as the first argument.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.download.WaitGate;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.Dimension;
import java.util.Properties;
import java.util.TimerTask;

public class FloatingMenu extends TopMenu {
    public final int FADE_SHRINKING_STYLE = 0;
    public final int FADE_ALPHA_STYLE = 1;
    
    public final int FADE_DURATION_PARM = 1;
    public final int FADE_STYLE_PARM = 2;

    /**
     * The animation length handed to MenuAnimator for every fade in this class.
     */
    public static final int FADING_ANIMATION_LENGTH  = 400;
    
    protected long floatingDuration = 0;
    protected int fadeStyle = FADE_ALPHA_STYLE;
    public TimerTask currentTimerTask = null;
    private Dimension fixedSize = null;
    /**
     * Static, so every floating menu waits on the same gate in setPopupArgs.
     */
    public static final WaitGate floatMenuLockObj = new WaitGate();

    
    protected FloatingMenu(String id, Menu parent, Properties childProps, MenuManager menuManager) {
        super(id, parent, childProps, menuManager);
        // The phantom button has no parent or manager.
        children.add(new MenuButton( "__" + id + "phantom_button_", null, new Properties(), null)); 
    }
    
    public void setFadeParams() { }

	/**
	 * Parses "width,height", for example "400,120". If parsing fails, both the fixed size and the
	 * current size stay unchanged.
	 */
	public void setSize(final String _rawSize) {
		try {
			final DelimitedScanner ds = new DelimitedScanner(_rawSize, ",");
			fixedSize = new Dimension(Integer.parseInt(ds.next()), Integer.parseInt(ds.next()));
			size = fixedSize;
		} catch (final Exception ignore) {
		}
	}
	
	public void setNormalStateImage(final ImageRegion normalStateImage) {
		if(fixedSize == null) {
			// Without a fixed size, the size is cleared whenever the image changes; a size set
			// through setSize is kept.
			size = null;
		}
		// Only the first image slot is replaced; any other images stay.
		if( (images != null) && (images.length > 0) ) {
			images[0] = normalStateImage;
		}
		else {
			images = new ImageRegion[] { normalStateImage };
		}
	}
	
    /**
     * Customizes this FloatingMenu using the args passed in.
     */
    public void setPopupArgs(Object[] args) {
    	synchronized (this) {
			super.setPopupArgs(args);
			// The wait happens while this menu's lock is held, so resetForPopup on the same menu
			// blocks until it returns.
			floatMenuLockObj.await();
			// onExit is called only after the superclass setup and the gate wait, and only when
			// the first argument is a MenuCallback.
			if (args.length >= 1 && args[0] instanceof MenuCallback) {
				MenuCallback callback = (MenuCallback) args[0];
				callback.onExit();
			}
		}
    }
    
    public long getFloatingDuration() {
        return floatingDuration;
    }
    
    public void setFloatingDuration(long dur) {
        floatingDuration = dur;
    }
    @Override
	public MenuCallback resetForPopup(final Object[] args) {
		// Uses the same lock as setPopupArgs so a reset cannot overlap a popup in progress.
		synchronized (this) {
			return super.resetForPopup(args);
		}
	}
    public void fade(final boolean show, final TimerTask preFadeTask) {
        MenuAnimator.fadeFloatingMenu(this, FADING_ANIMATION_LENGTH, show, preFadeTask);
    }
    public void fade(final boolean show) {
        fade(show, null);
    }
    

}
