package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.LanguageDefaults;

import java.util.Properties;

/**
 * The clip played before the feature when the in-movie overlays are on; it
 * takes its streams from the feature's settings.
 */
public class ImeIntroState extends ECState {

    public ImeIntroState(String id, Properties props) {
        super(id, props);
    }

    void loadSetting() {
        LanguageDefaults.loadImeIntroSetting(this);
    }

    void saveSetting() {
        LanguageDefaults.saveInFeatureECSetting(this);
    }
}
