package com.wb.bdj.controller.foundation;

import com.wb.bdj.menu.MenuAnimator;

class PClosure18 implements Runnable {

    PClosure18(MenuNavigator.DeferredMenuActions actions) {
    }

    public void run() {
        MenuAnimator.runLater(() -> BdjStateManager.getInstance().showBlackTitle());

    }
}
