package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.LanguageDefaults;

import java.util.Properties;

/**
 * Plays extra content; its audio and subtitle settings are loaded when its
 * playlist is selected and saved when it stops.
 */
public class ECState extends PlaybackState {

    public ECState(String id, Properties props) {
        super(id, props);
    }

    void onPlaylistSelected() {
        super.onPlaylistSelected();
        // Settings load only after the superclass has handled the playlist selection.
        loadSetting();
    }

    public void stop() {
        // Settings are saved before super.stop() runs.
        saveSetting();
        super.stop();
    }

    void loadSetting() {
        LanguageDefaults.loadECSetting(this);
    }

    void saveSetting() {
        LanguageDefaults.saveECSetting(this);
    }
}
