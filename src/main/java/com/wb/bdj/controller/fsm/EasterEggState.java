package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.EasterEggKeyListener;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.menu.EasterEggButton;
import com.wb.bdj.menu.MenuObject;

import java.util.Properties;

/**
 * The clip an easter egg's key sequence opens; afterwards the focus goes to
 * nextStateFocusButton. An egg set notTriggered is not opened. Playing it unlocks
 * the EasterEggButton of the same id (saved in wbee.txt), which shows from then on.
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

    public void startPlayback(PlayRequest request) {
        EasterEggKeyListener.unlock(id);
        MenuObject button = getMenuNavigator().findMenuObject(id);
        if (button instanceof EasterEggButton) {
            ((EasterEggButton) button).enable(true);
        }
        super.startPlayback(request);
    }
}
