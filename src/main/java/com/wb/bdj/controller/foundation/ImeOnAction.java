/*
 * Captures a state and an IME flag at construction. When run, it passes a setImeOn call with that
 * flag to MenuAnimator.runLater.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.menu.MenuAnimator;

class ImeOnAction implements Runnable {
    private final BDJState state;
    private final boolean imeOn;

    ImeOnAction(BDJState state, boolean imeOn) {
        this.state = state;
        this.imeOn = imeOn;
    }


    public void run() {
        MenuAnimator.runLater(() -> state.setImeOn(imeOn));
    }
}
