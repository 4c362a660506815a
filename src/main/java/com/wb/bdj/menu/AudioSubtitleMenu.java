package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.LanguageStreamFactory;
import com.wb.bdj.controller.foundation.LanguageStreamObject;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.imagecache.ImageRegion;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Provide functionality for audio   and subtitle language menu layout
 * Audio and Subtitles language menu layouts contains both
 * primary and secondary objects. 
 */
public class AudioSubtitleMenu extends RadioGroup {
	public static final int AUDIO_MENU = 1;
	public static final int SUBTITLE_MENU = 2;

	/**
	 * Feature and PIP stream numbers share one key space, so a later button with the same number
	 * replaces an earlier one.
	 */
	final Hashtable buttonsByStream = new Hashtable();
	boolean initialized = false;
	AudioSubtitleButton defaultButton = null;

	public AudioSubtitleMenu(String nodename, Menu m, Properties properties, MenuManager menuManager) {
		super(nodename, m, properties, menuManager);
	}

	public void setSelectedStream(int type,int num, MainMovieState mainMovieState) {
		int stream = 0;
		// A menu tied to another state always falls back to stream 0.
		if ((this.targetState != null) && (!mainMovieState.equals(this.targetState)))
			num = 0;
		if (!initialized) {
			initButtons();
			initialized = true;
		}
		// Subtitle numbers without a usable stream in the current playlist (missing, type 13 or
		// type 17) are mapped to stream 0 before the lookup.
		if ((type == SUBTITLE_MENU) && (num > 0)) {
			//a missing subtitle stream or one of type 13 or 17 is never selected
			stream = 0;
			LanguageStreamObject streamObject;

			int playlistid = 0;
			// With no target state the playlist comes from the given main movie state.
			if(this.targetState==null) {
				playlistid = mainMovieState.getCurrentPlaylistId();
			}
			else {
				playlistid = targetState.getCurrentPlaylistId();
			}	
			
			streamObject = LanguageStreamFactory.findSubtitleStream(playlistid,num);

			if (streamObject == null || streamObject.isType13() || streamObject.isType17())
				num=0; 
		}

		//---  now use the updated numbers ---
		AudioSubtitleButton selectedButton = (AudioSubtitleButton)buttonsByStream.get(new Integer(num));
		setSelectedButton(selectedButton);
	}


	void initButtons() {
		ArrayList buttons = findChildrenOfType(AudioSubtitleButton.class);
		if (buttons != null && buttons.size() > 0) {
			for (int i = 0; i < buttons.size(); i++) {
				AudioSubtitleButton button = (AudioSubtitleButton)buttons.get(i);

				// Add button to stream numbers in hash will ignore the IME or types
				if (button.featureStream >= 0)
					buttonsByStream.put(new Integer(button.featureStream), button);
				if (button.pipStream >= 0)
					buttonsByStream.put(new Integer(button.pipStream), button);
			}
		}
	}

	// Get ImageRegion of button based on stream number
	public ImageRegion getIndicatorImageByStreamNum(int type,int num) {
		int stream = 0;
		// Negative stream numbers have no indicator.
		if (num < 0)
			return null;

		if ((type == SUBTITLE_MENU) && (num > 0)) {
			//a missing subtitle stream or one of type 13 or 17 maps to stream 0
			stream = 0;
			int playlistid = 0;
			BDJState currentState = BdjStateManager.getInstance().getCurrentState();
			// The playlist comes from the current state when it is the main movie, otherwise from
			// the target state or, without one, the main movie state.
			if(currentState instanceof MainMovieState) {
				playlistid = currentState.getCurrentPlaylistId();
			}	
			else if(this.targetState==null) {
				playlistid = BdjStateManager.getInstance().mainMovieState.getCurrentPlaylistId();
			}		
			else {
				playlistid = targetState.getCurrentPlaylistId();
			}
			LanguageStreamObject streamObject;
			streamObject = LanguageStreamFactory.findSubtitleStream(playlistid,num);
			if (streamObject == null || streamObject.getType() == 13 || streamObject.getType() == 17)
				num=0; 
		}

		if (!initialized) {
			initButtons();
			initialized = true;
		}

		AudioSubtitleButton button = (AudioSubtitleButton)buttonsByStream.get(new Integer(num));
		ImageRegion indicatorImage;
		if (button != null) {
			// Without an indicator image the button's normal-state image is used instead.
			if (button.indicatorImage != null)
				indicatorImage = button.indicatorImage;
			else
				indicatorImage = button.getNormalStateImage();
			return indicatorImage;
		}
		return null;
	}

	/**
	 * This does not build the map, so it answers false for every stream until another method has
	 * called initButtons.
	 */
	public boolean hasStream(int streamnum) {
		AudioSubtitleButton button = (AudioSubtitleButton)buttonsByStream.get(new Integer(streamnum));
		return (button != null);
	}

	// Whether this menu serves that state: a menu with no target state serves the feature.
	public boolean isShownFor(BDJState state) {
		return getTargetState() == null || getTargetState() == state;
	}

	// Disables or enables the non-PIP buttons of this group, except the one for stream 0.
	public void setNonPipButtonState(boolean disabled) {
		if (!initialized) {
			initButtons();
			initialized = true;
		}

		AudioSubtitleButton button;
		// A button registered under both a feature and a PIP number is visited twice, with the
		// same result.
		for (Iterator it = buttonsByStream.values().iterator(); it.hasNext(); ) {
			button = (AudioSubtitleButton)it.next();
			if ((button.pipStream == -1) && (button.featureStream != 0)) {
				button.setDisabled(disabled);
			}
		}
	}
}
