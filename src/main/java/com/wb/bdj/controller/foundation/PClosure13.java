package com.wb.bdj.controller.foundation;

import com.wb.bdj.menu.MenuAnimator;

class PClosure13 implements Runnable {

    PClosure13(MenuNavigator.DeferredMenuActions actions) {
    }

    public void run() {
        MenuAnimator.runLater(() -> BdjStateManager.getInstance().goToNextState());
    }
}
