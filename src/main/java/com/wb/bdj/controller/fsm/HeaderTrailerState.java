package com.wb.bdj.controller.fsm;

import java.util.Properties;

/**
 * A trailer played at the head of the disc; onExit is called as it stops.
 */
public class HeaderTrailerState extends ECState {

    public HeaderTrailerState(String id, Properties props) {
        super(id, props);
    }

    public void onExit() {
    }

    public void stop() {
        // onExit runs before ECState.stop, so before the EC settings are saved.
        onExit();
        super.stop();
    }
}
