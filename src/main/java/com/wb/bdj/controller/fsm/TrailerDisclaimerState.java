/*
 * Skipped when the dynamic trailer flag is 0 and the manager has no on-disc trailer state;
 * otherwise it plays like PlaybackState.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;

import java.util.Properties;

public class TrailerDisclaimerState extends PlaybackState {

    public TrailerDisclaimerState(String id, Properties data) {
        super(id, data);
    }

    public boolean isSkippable() {
        return ApplicationController.getDynamicTrailerFlag() == 0 && 
            BdjStateManager.getInstance().onDiscTrailerState == null;
    }

}
