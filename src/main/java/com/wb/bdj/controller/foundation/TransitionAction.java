/*
 * Binds a target state id and a PlayRequest at construction. Each run call hands a new transition
 * with exactly those two values to MenuAnimator.runLater, so running one instance twice requests
 * the same transition twice.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.menu.MenuAnimator;

/**
 * Defers {@link BdjStateManager#transitionTo(String, PlayRequest)} through
 * {@link MenuAnimator#runLater(Runnable)}.
 */
class TransitionAction implements Runnable {
    private final String stateId;
    private final PlayRequest request;

    TransitionAction(String stateId, PlayRequest request) {
        this.stateId = stateId;
        this.request = request;
    }

    @Override
    public void run() {
        MenuAnimator.runLater(() -> {
            BdjStateManager.getInstance().transitionTo(stateId, request);
        });
    }
}
