package com.wb.bdj.controller.fsm;

import java.util.Properties;

/**
 * The clip an easter egg's key sequence opens; afterwards the focus goes to
 * nextStateFocusButton. An egg set notTriggered is not opened.
 */
public class EasterEggState extends PlaybackState {

    public String nextStateFocusButton = null;
    public boolean notTriggered = false;

    public EasterEggState(String id, Properties props) {
        super(id, props);
    }

    public boolean isNotTriggered() {
        return notTriggered;
    }
}
