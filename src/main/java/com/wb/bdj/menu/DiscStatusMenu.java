/*
 * Shows a prompt to change discs. The prompt's message image is looked up from the disc set's
 * insert text. The menu is registered with the playback disc status listener, which passes eject
 * and insert events back to handleDiscStatus. On eject, the close button is disabled and focus
 * goes to an invisible pseudo button, so a disabled button does not hold focus. On insert, the
 * close button is enabled and focused again. The menu is redrawn after an event only while it is
 * visible.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.download.PendingFeatureAction;
import com.wb.bdj.imagecache.ImageCache;
import com.wb.bdj.imagecache.ImageNotFoundException;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.logging.Log;

import java.util.Properties;

import org.bluray.ti.DiscEjectedEvent;
import org.bluray.ti.DiscInsertedEvent;
import org.bluray.ti.DiscStatusEvent;

public class DiscStatusMenu extends TopMenu {
    public Menu message;
    public MenuButton closeBtn;
    private MenuButton pseudoButton;
    
    protected DiscStatusMenu(String id, Menu parent, Properties childProps, MenuManager menuManager) {
        super(id, parent, childProps, menuManager);
        // The pseudo button is built with empty properties and no manager, and is added to the
        // children so setFocusedButton can point at it while the close button is disabled.
        pseudoButton = new MenuButton(id + "_pseudo_button", this, new Properties(), null);
        
        children.add(pseudoButton);
    }
    
    public void setPopupArgs(Object[] args) {
        // Checks only that the message and close button fields were assigned, and logs an error
        // for each one missing; no arguments are used.
        if (message == null) Log.logError(this, "ERROR: DiscStatusMenu " + id + " must have a valid .message attribute");
        if (closeBtn == null) Log.logError(this, "ERROR: DiscStatusMenu " + id + " must have a valid .closeBtn attribute");
    }
    
    public void applyDiscSet(DiscSetInfo.DiscSetObject dso, PendingFeatureAction pfb) {
        // A null disc set object does nothing, so no message is shown and no listener is attached.
        if (dso != null) {
            updateMessage(dso.insertDiscText);
            // The pending action is handed to the listener together with this menu; the listener
            // then calls handleDiscStatus on disc events.
            JmfPlaybackController.discStatusListener.attach(this, dso, pfb);
        }
    }
    
    public void handleDiscStatus(DiscStatusEvent event) {
        if (event instanceof DiscEjectedEvent) {
            // disc has been ejected
            if (closeBtn != null) {
                closeBtn.setDisabled(true);
                closeBtn.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
            }

            // Focus moves to the pseudo button because the close button has just been disabled and
            // unfocused.
            pseudoButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);
            setFocusedButton(pseudoButton);
        } else if (event instanceof DiscInsertedEvent) {
            // disc has been inserted
            if (closeBtn != null) {
                closeBtn.setDisabled(false);
                closeBtn.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);
            }
            
            pseudoButton.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
            // Focus goes back to the close button; the pseudo button is unfocused first so that
            // only one button shows the focused state.
            setFocusedButton(closeBtn);
        }
        
        // Redrawing is skipped while the menu is hidden, so the new button states only appear the
        // next time it is drawn.
        if (isVisible()) MenuAnimator.refreshTopMenu(this);
    }
    
    public void updateMessage(String text) {
        if (message != null) {
            try {
                // The text is a key into the image cache, not literal text. If no region is found,
                // the error is logged and the previous message image stays in place.
                ImageRegion ir = ImageCache.getInstance().getRegionOrMenu(text);
                message.setNormalStateImage(ir);
            } catch (ImageNotFoundException noIr) {
                Log.logError(this, "ERROR: NoSuchImageRegion at DiscStatusMenu.updateMessage: " + text);
            }
        }
    }
}
