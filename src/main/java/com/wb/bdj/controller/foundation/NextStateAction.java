/*
 * Passes BdjStateManager's goToNextState call to MenuAnimator.runLater instead of calling it
 * immediately.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.menu.MenuAnimator;

class NextStateAction implements Runnable {

    public void run() {
        MenuAnimator.runLater(() -> BdjStateManager.getInstance().goToNextState());
    }
}
