/*
 * Switches to another disc title when this state's enabled menu sets include the loaded menu set
 * and the disc profile is at least 3; otherwise it shows the black title. A titleNumber of -1 or
 * below means the application's default title is used.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.info.DiscEnvironment;

import java.util.Properties;

public class VODApplicationState extends BDJState {


    public VODApplicationState(java.lang.String id,
                                java.util.Properties data) {
        super(id, data);
    }

    public void startPlayback(PlayRequest request) {
        // An empty enabledMenuSet always leads to the black title.
        if (enabledMenuSet.size() > 0 &&
            enabledMenuSet.contains(DiscEnvironment.loadedMenuSet) &&
            DiscEnvironment.profile >= 3) {
            if (titleNumber > -1) 
                ApplicationController.switchTitle(titleNumber, null);
            else
                ApplicationController.switchTitle(ApplicationController.appConfig.corecodeTitle, null);
        }
        else {
            BdjStateManager.getInstance().showBlackTitle();
        }
    }
}
