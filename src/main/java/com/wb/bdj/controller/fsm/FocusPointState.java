package com.wb.bdj.controller.fsm;

import java.util.Properties;

/**
 * A focus-point clip from the in-movie overlays; its next state is the
 * feature, which resumes where it left.
 */
public class FocusPointState extends ImeIntroState {

    public FocusPointState(String id, Properties props) {
        super(id, props);
    }
}
