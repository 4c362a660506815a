/*
 * Stores a title index and a ServiceContextListener at construction. Running it passes
 * ApplicationController.switchTitle with both to MenuAnimator.runLater, so the listener used is
 * the one given to the constructor.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.menu.MenuAnimator;

import javax.tv.service.selection.ServiceContextListener;

class SwitchTitleAction implements Runnable {
    private final int titleIndex;
    private final ServiceContextListener listener;

    SwitchTitleAction(int titleIndex, final ServiceContextListener listener) {
        this.titleIndex = titleIndex;
        this.listener = listener;
    }

    public void run() {
        MenuAnimator.runLater(() -> ApplicationController.switchTitle(titleIndex, listener));
    }
}
