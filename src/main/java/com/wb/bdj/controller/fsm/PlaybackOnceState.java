package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.PlayRequest;

import java.util.Properties;

/**
 * Plays only on its first start; later starts move on to the next state.
 */
public class PlaybackOnceState extends IconMenuHeaderState {

    /**
     * Set before playing and never cleared, so it lasts for the life of this object.
     */
    private boolean played = false;

    public PlaybackOnceState(String id, Properties data) {
        super(id, data);
    }
    
    /**
     * Any start after the first goes straight to the next state.
     */
    public void startPlayback(PlayRequest request) {
        if (!played) {
            played = true;
            super.startPlayback(request);
        }
        else {
            BdjStateManager.getInstance().goToNextState();
        }
    }
}
