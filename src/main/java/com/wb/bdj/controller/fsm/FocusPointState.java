package com.wb.bdj.controller.fsm;

import java.util.Properties;

/**
 * A focus-point clip from the in-movie overlays; its next state is the
 * feature, which resumes at the focus point it left from.
 */
public class FocusPointState extends ImeIntroState {

    public FocusPointState(String id, Properties props) {
        super(id, props);
    }

    public void stop() {
        super.stop();
        // The next state is taken as the feature. It resumes at the seek element's start time.
        // Nothing is set if any link is null.
        BDJState feature = getNextState();
        if (feature != null && feature.getImeEngine() != null && feature.getImeEngine().getSeekElement() != null) {
            feature.setResumeTimeFromFocusPoint(feature.getImeEngine().getSeekElement().getStartTime());
        }
    }
}
