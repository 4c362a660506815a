/*
 * Plays only when the player's audio language equals enabledPlayerAudio, and otherwise tells the
 * state manager to move on. When switched in, it passes a stream id to a main movie state's
 * onSubtitleChanged and copies settings when there are multiple main movies.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.LanguageDefaults;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.info.AudioInfo;

import java.util.Properties;

public class PickPageState extends BDJState {

    public String enabledPlayerAudio;

    public PickPageState(String id, Properties data) {
        super(id, data);
    }
    
    public void startPlayback(PlayRequest request) {
        // A null enabledPlayerAudio never matches, so the state is skipped.
        if (AudioInfo.getAudioLanguage().equals(enabledPlayerAudio)) {
            super.startPlayback(request);
        }
        else {
            BdjStateManager.getInstance().goToNextState();
        }
    }

    public void onStateSwitchIn(int subtitleId, BDJState mainMovieState) {
        // If no state is passed, the manager's mainMovieState is used.
        if (mainMovieState == null) {
            mainMovieState = BdjStateManager.getInstance().mainMovieState;
        }

        if (mainMovieState != null) {
            mainMovieState.onSubtitleChanged(subtitleId);
        }

        if (BdjStateManager.getInstance().multipleMainMovies) {
            LanguageDefaults.propagateStreamSettings(mainMovieState);
        }

    }

}
