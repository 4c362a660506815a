package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.MainMovieState;

import java.util.Properties;

import org.davic.media.SubtitlingLanguageControl;

/**
 * A top menu that passes the current audio and subtitle stream numbers
 * to the current state and can turn subtitles off while it is shown.
 */
public class RootMenu extends TopMenu {

	/**
	 * Must not change while the menu is shown: setPopupArgs and resetForPopup both test it to turn
	 * subtitles off and to restore them.
	 */
	public boolean allowSubtitleOverMenu=false;

	public RootMenu( String id, Menu parent, Properties conf, MenuManager manager) {
		super( id, parent, conf, manager);
	}

	/*
	 * @see TopMenu#setPopupArgs(Object [ ])
	 */

	public void setPopupArgs(Object[] args) {
		super.setPopupArgs(args);
		BDJState state = BdjStateManager.getInstance().getCurrentState();
		state.onDisplayChanged(JmfPlaybackController.audioControl.getCurrentStreamNumber());
		state.onAudioChanged(JmfPlaybackController.getSubtitleStreamNumber());
		
		// The navigator stays marked active until resetForPopup clears it.
		state.getMenuNavigator().setMenuActive(true);
		
		if (!allowSubtitleOverMenu )
			((SubtitlingLanguageControl)JmfPlaybackController.subtitlingControl).setSubtitling(false);
	}

	/**
	 * Reschedules the floating timeline in the main movie, marks the
	 * menu navigator inactive and, unless subtitles were allowed over
	 * the menu, lets the state restore them.
	 */
	public MenuCallback resetForPopup(Object[] args) {
		MenuCallback cb = super.resetForPopup(args);
		BDJState state = BdjStateManager.getInstance().getCurrentState();

		// Only the main movie state reschedules the floating timeline.
		if (state instanceof MainMovieState) 
			((MainMovieState)state).scheduleFloatingTimeline();
		
		state.getMenuNavigator().setMenuActive(false);
		
		if (!allowSubtitleOverMenu )
			state.onStateReady();
		return cb;
	}
	
}
