/*
 * Shows a play, pause or resume look, worked out from the playback state each time the button is
 * drawn. The look is kept in two flag bits that only the private setters change. The public
 * setButtonState passes on only bit 0, and hasState reports false for flags of 4 and above.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.BlackTitleState;
import com.wb.bdj.controller.fsm.MainMovieState;

import java.util.Properties;


public class PlayPauseResumeButton extends MenuButton {

	private static final int
		NO_STATE_FLAG = 0,
		RESUME_STATE_FLAG = 0x02,
		SELECTED_STATE_FLAG = 0x04
	;
	
	protected PlayPauseResumeButton(
		String id,
		Menu parent,
		Properties props,
		MenuManager man)
	{
		super(id, parent, props, man);
	}

	private void setPlay() {
		super.setButtonState(RESUME_STATE_FLAG, false);
		super.setButtonState(SELECTED_STATE_FLAG, true);
	}

	private void setResume() {
		super.setButtonState(RESUME_STATE_FLAG, true);	
		super.setButtonState(SELECTED_STATE_FLAG, false);
	}

	private void setPause() {
		super.setButtonState(RESUME_STATE_FLAG, false);	
		super.setButtonState(SELECTED_STATE_FLAG, false);		
	}

	public boolean hasState( int flag) {
		if( flag >= SELECTED_STATE_FLAG)
			return false;
		else
			return super.hasState( flag);
	}

	public void setButtonState( int flag, boolean toggle) {
		// Only bit 0 gets through: flag 5 reaches the base class as 1, and a flag of 4 from
		// outside becomes 0.
		super.setButtonState( flag & 1, toggle);
	}

	private void refreshState() {
		BDJState state = BdjStateManager.getInstance().getCurrentState();
		// A nonzero rate means the main movie is playing, so the button offers pause; a stopped
		// player offers resume. States other than these two leave the look as it was.
		if( state instanceof MainMovieState) {
			if( JmfPlaybackController.player.getRate() != 0.0f)
				setPause();
			else
				setResume();
		} else if ( state instanceof BlackTitleState ) {
			if( ((BDJState)BdjStateManager.getInstance()
				.mainMovieState).getResumeTimeNanoSecond() == 0)
				setPlay();
			else
				setResume();
		}		
	}

	void draw( com.wb.bdj.controller.foundation.GraphicsSurface surface) {
		refreshState();
		super.draw( surface);
	}

	void drawAt( com.wb.bdj.controller.foundation.GraphicsSurface surface, int x, int y, int w, int h) {
		refreshState();
		super.drawAt(surface, x, y, w, h);
	}

}
