/*
 * An audio or subtitle menu for the main feature. Selection is forced to stream 0 when the menu
 * targets a state other than the main movie. It also supplies indicator images per stream, with
 * stream 0 or a configured image used as the off indicator.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.imagecache.ImageRegion;

import java.util.Properties;

public class FeatureCommentaryAudioSubtitleMenu extends AudioSubtitleMenu {

    // image shown for stream 0
    public ImageRegion stream0Image = null;
    
    public FeatureCommentaryAudioSubtitleMenu(String id, Menu parent, Properties childProps, MenuManager menuManager) {
        super(id, parent, childProps, menuManager);
    }
    
    // XXX: why do I override this?
    public void selectStream(int stream, int fallbackStream) {
        // request the state's targeting the Main Movie.
    	MainMovieState mainState = BdjStateManager.getInstance().mainMovieState;

    	// Example: with a target state that is not the main movie, a request for stream 3 selects
    	// stream 0's button.
    	if ((targetState != null) && (!mainState.equals(targetState)))
            fallbackStream = 0;
        
        if (!initialized) {
        	super.initButtons();
        	initialized = true;
        }
        
        AudioSubtitleButton selectButton = (AudioSubtitleButton) buttonsByStream.get(new Integer(fallbackStream));
        // If neither the requested stream nor stream 0 has a button, null is passed to
        // setSelectedButton.
        if (selectButton == null) {	// try again with streamNum == 0
        	selectButton = (AudioSubtitleButton) buttonsByStream.get(new Integer(0));
        }
        
        setSelectedButton(selectButton);
    }
    

    
    public ImageRegion getIndicatorImageByStreamNum(int streamNum) {    	
    	    	
    	// Example: stream 3 with no button, or stream 0, has no on image, so the off image is
    	// returned.
    	ImageRegion indicatorImage = getOnIndicatorImageByStreamNum(streamNum);
    	
    	if(indicatorImage == null) {
    		indicatorImage = getOffIndicatorImage();
    	}
    	
    	return indicatorImage;
    }
    
    public ImageRegion getOnIndicatorImageByStreamNum(int streamNum){
    	
    	// Buttons are indexed lazily the first time an image is requested.
    	if (buttonsByStream.size() == 0) {
    		initButtons();
        }
    	
    	// Stream 0 and negative numbers give null, so the caller falls back to the off image.
    	if(streamNum > 0) {
    		AudioSubtitleButton b = (AudioSubtitleButton) buttonsByStream.get(new Integer(streamNum));
    		if(b != null) {
    			return (b.indicatorImage != null) ? b.indicatorImage : b.getNormalStateImage();
    		} else {
    			return null;
    		}
    	}
    	
    	return null;
    }
    
    
    private ImageRegion getOffIndicatorImage() {
    	
    	// A configured stream0Image takes priority over stream 0's button images.
    	if(stream0Image != null) {
    		return stream0Image;
    	}
    	
    	AudioSubtitleButton b = (AudioSubtitleButton) buttonsByStream.get(new Integer(0));
		if(b != null) {
			return (b.indicatorImage != null) ? b.indicatorImage : b.getNormalStateImage();
		} else {
			return null;
		}
    }
}
