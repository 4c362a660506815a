/*
 * Holds one playback controller fixed at construction. When run, it passes that controller's
 * updateImeMenu method to MenuAnimator.runLater rather than calling it in place.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.menu.MenuAnimator;

class ImeMenuUpdateAction implements Runnable {
    private final FeaturePlaybackTinyController controller;

    ImeMenuUpdateAction(FeaturePlaybackTinyController controller) {
        this.controller = controller;
    }

    public void run() {
        MenuAnimator.runLater(controller::updateImeMenu);
    }
}
