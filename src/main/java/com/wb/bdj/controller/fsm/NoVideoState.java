/*
 * Handles a state without feature video. Starting it switches to the configured title, or to the
 * application's default title when none is set, and waits for a configured screen resolution. It
 * then enables keys, shows the background menu when not bound to a disc and a disc set is present,
 * and reports media started at once. Stopping exits dismissable menus and waits for menu
 * animations before the superclass stop.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.MenuAnimator;

import java.awt.Dimension;
import java.util.Properties;

public class NoVideoState extends BDJState {
    /**
     * When set, startPlayback passes its width and height to the screen listener's
     * waitForResolution.
     */
    public Dimension screenRes = null;

    public NoVideoState(String id, Properties data) {
        super(id, data);
    }

    public void startPlayback(PlayRequest request) {
        Log.logError(this, id+".start()");
        if (titleNumber > -1)
            ApplicationController.changeTitleWithAppFlag(titleNumber, false);
        else {
            ApplicationController.changeTitleWithAppFlag(ApplicationController.appConfig.corecodeTitle, false);
        }
        if (screenRes != null && JmfPlaybackController.screenConfigListener != null)
            JmfPlaybackController.screenConfigListener.waitForResolution(screenRes.width, screenRes.height);
        if (menuNavigator != null)
            menuNavigator.setKeysEnabled(true);

        if (DiscEnvironment.isNotDiscBound() && JmfPlaybackController.discStatusListener.hasDiscSet()) {
            setBackgroundMenuVisible(true);
        }
        onMediaStarted();
    }

    public void stop() {
        if (menuDismissable) {
            menuNavigator.exitMenus(false, true);
        }

        // wait up to 50 times 200 ms for menu animations to finish
        int maxSleep = 0;
        // Waits at most 50 × 200 ms = 10 s. An interrupt ends the wait early, and the superclass
        // stop runs in either case.
        while (MenuAnimator.getAnimating() && maxSleep++ < 50) {
            try {
                Thread.sleep(200);
            }
            catch( InterruptedException e ) { break; }
        }


        super.stop();
    }
}
