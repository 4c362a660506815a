package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.menu.MenuAnimator;

class PClosure4 implements Runnable {
    private final FeaturePlaybackTinyController controller;

    PClosure4(MenuNavigator.DeferredMenuActions actions, FeaturePlaybackTinyController controller) {
        this.controller = controller;
    }

    public void run() {
        MenuAnimator.runLater(controller::updateImeMenu);
    }
}
