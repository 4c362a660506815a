/*
 * Checks through ctrmController whether the player can do 3D playback. A passing check moves
 * straight to the next state; otherwise the state stays. The callback stops the loading animation
 * when its menu exits. Codes 38 and 461 are consumed, and end of media does nothing.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;

import java.util.Properties;

public class StereoscopicCheckingState extends BDJState
{

    public StereoscopicCheckingState(String id, Properties props)
    {
        super(id, props);
        ctrmCntrlerId = "ctrmController";
    }

    public void startPlayback(PlayRequest request)
    {
        if(ctrmController.check_3DPlayer(checkListener))
            BdjStateManager.getInstance().goToNextState();
    }

    /**
     * The empty override keeps the superclass end-of-media handling from running.
     */
    public void onMediaEnded() { }

    public boolean handleKey(int cmd, MenuController controller)
    {
        switch(cmd)
        {
        case 38:
        case 461:
            return true;
        }
        return false;
    }

    /**
     * Passed to check_3DPlayer; only onExit does anything.
     */
    private MenuCallback checkListener = new MenuCallback()
    {
        public void onEnter(Object args[], MenuController controller)
        {
        }
        public void onLeave(Object args[], MenuController controller) {}

        public void onExit()
        {
            ApplicationController.stopLoadingAnimation();
        }

        public void onRefresh()
        {
        }
    };


}
