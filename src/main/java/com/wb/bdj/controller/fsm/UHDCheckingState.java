/*
 * Checks through ctrmController for a UHD player and then a UHD display. If both pass, the state
 * moves on. If only the player passes, displayChecked is set and the state stays. If the player
 * fails, nothing happens. The callback stops the loading animation on exit and moves on when
 * refreshed; enter also moves on.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;

import java.util.Properties;

public class UHDCheckingState extends BDJState
{

    public UHDCheckingState(String id, Properties props)
    {
        super(id, props);
        displayChecked = false;
        ctrmCntrlerId = "ctrmController";
    }

    public void startPlayback(PlayRequest request)
    {
        // The else belongs to the inner if, so a failed player check leaves displayChecked
        // unchanged.
        if(ctrmController.check_UHDPlayer(checkListener))
            if(ctrmController.check_UHDDisplay(checkListener))
                BdjStateManager.getInstance().goToNextState();
            else
                displayChecked = true;
    }

    public void onMediaEnded() { }

    public boolean handleKey(int cmd, MenuController controller)
    {
        switch(cmd)
        {
        case 38:
        case 461:
            return true;

        // Enter moves to the next state whatever the check results were.
        case 10:
            BdjStateManager.getInstance().goToNextState();
            return true;
        }
        return false;
    }

    private MenuCallback checkListener = new MenuCallback() {
        public void onLeave(Object[] args, MenuController controller) { }

        public void onEnter(Object[] args, MenuController controller)
        {
        }

        public void onExit()
        {
            ApplicationController.stopLoadingAnimation();
        }

        // A refresh from the check menu moves on as well.
        public void onRefresh()
        {
            BdjStateManager.getInstance().goToNextState();
        }

    };
    boolean displayChecked;
}
