/*
 * Plays unless isSkippable returns true, in which case the state manager moves on. isSkippable is
 * false here, and subclasses override it.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;

import java.util.Properties;

public class PlaybackState extends BDJState
{
    public PlaybackState(String id, Properties props)
    {
        super(id, props);
    }

    public boolean isSkippable()
    {
        return false;
    }

    public void startPlayback(PlayRequest request)
    {
        if(!isSkippable())
            super.startPlayback(request);
        else
            BdjStateManager.getInstance().goToNextState();
    }

    /**
     * Consumes every key; code 461 shows the black title, but only while the menu is out.
     */
    public boolean handleKey(int cmd, MenuController controller)
    {
        if(cmd == 461 && isMenuOut())
        {
            BdjStateManager.getInstance().showBlackTitle();
        }
        return true;
    }


}
