package com.wb.bdj.controller.foundation;

import com.wb.bdj.menu.MenuAnimator;

import javax.tv.service.selection.ServiceContextListener;

class PClosure implements Runnable {
    private final int titleIndex;
    private final ServiceContextListener listener;

    PClosure(MenuNavigator.DeferredMenuActions actions, int titleIndex, final ServiceContextListener listener) {
        this.titleIndex = titleIndex;
        this.listener = listener;
    }

    public void run() {
        MenuAnimator.runLater(() -> ApplicationController.switchTitle(titleIndex, listener));
    }
}
