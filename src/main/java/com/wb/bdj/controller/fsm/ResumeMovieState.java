/*
 * Plays only when the application has a saved previous time, and otherwise moves on. Each end of
 * media advances sIdx and plays the next playlist through a null request. Keys are never consumed.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;

import java.util.Properties;

public class ResumeMovieState extends BDJState
{

    public ResumeMovieState(String id, Properties data)
    {
        super(id, data);
    }

    public void startPlayback(PlayRequest request)
    {
        if(ApplicationController.getPreviousTime() == null)
            BdjStateManager.getInstance().goToNextState();
        else
            super.startPlayback(request);
    }

    public void onMediaEnded()
    {
        super.mediaEnded = true;
        // With three playlists, ends at sIdx 0 and 1 start the next one; after the third, sIdx
        // becomes 3 and nothing more plays. The superclass end handling is not run.
        if(++sIdx < playlistIds.size())
            startPlayback((PlayRequest)null);
    }

    public void stop()
    {
        super.stop();
    }

    public boolean handleKey(int cmd, MenuController controller)
    {
        return false;
    }
}
