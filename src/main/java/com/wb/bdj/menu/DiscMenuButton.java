package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.BlackTitleState;
import com.wb.bdj.controller.fsm.ECState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.info.DiscSetInfo;

import java.util.Properties;

/**
 * The <code>DiscMenuButton</code> class provides methods to create a button that changes the view for a main and a suppplementary menu depending on the disc.
 */
public class DiscMenuButton extends MenuButton
{

	/**
	 * Only bit 0 (value 1) passes through setButtonState. STATE_FOCUS and STATE_DISABLED are set
	 * on the base only by updateState.
	 */
	private static final int STATE_NORMAL = 0;

	private static final int STATE_FOCUS = (1 << 1);

	private static final int STATE_DISABLED = (1 << 2);

	/**
	 * Constructor.
	 *
	 * @param id Identifier of this menu button.
	 * @param parent Parent menu. 
	 * @param properties Initial property set.
	 * @param manager Menu Manager that is managing this menu object.
	 */
	protected DiscMenuButton(String id, Menu parent, Properties properties, MenuManager manager)
	{
		super(id, parent, properties, manager);
	}

	/**
	 * Runs before every paint. In MainMovieState both bits are cleared. In BlackTitleState or
	 * ECState, the button is disabled if the main movie group is resumable with a positive resume
	 * time on the current disc, and focused otherwise. Other states leave the bits as they were.
	 */
	private void updateState()
	{
		BDJState state = BdjStateManager.getInstance().getCurrentState();

		if (state instanceof MainMovieState)
		{
			super.setButtonState(STATE_FOCUS, false);
			super.setButtonState(STATE_DISABLED, false);
		}
		else if (state instanceof BlackTitleState || state instanceof ECState)
		{
			BDJState old = BdjStateManager.getInstance().mainMovieState;
			if (old.getGroup().resumable && old.getResumeTimeNanoSecond() > 0 && (old.discName == null || DiscSetInfo.isCurrentDisc(old.discName)))
			{
				super.setButtonState(STATE_DISABLED, true);
				super.setButtonState(STATE_FOCUS, false);
			}
			else
			{
				super.setButtonState(STATE_DISABLED, false);
				super.setButtonState(STATE_FOCUS, true);
			}
		}
	}

	public void setButtonState(int state, boolean sync)
	{
		// Masking with 1 keeps callers from setting focus or disabled.
		super.setButtonState(state & 1, sync);
	}

	void draw(GraphicsSurface canvas)
	{
		updateState();
		super.draw(canvas);
	}

	void drawAt(GraphicsSurface canvas, int offsetX, int offsetY, int width, int height)
	{
		updateState();
		super.drawAt(canvas, offsetX, offsetY, width, height);
	}

	/**
	 * Only 1 and STATE_NORMAL are answered; any other state reports false.
	 */
	public boolean hasState(int state)
	{
		if (state == 1)
		{
			return super.hasState(1);
		}
		if (state == STATE_NORMAL)
		{
			return super.isState(MENUBUTTON_FOCUSED) || super.isState(STATE_NORMAL);
		}
		return false;
	}

}
