package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.menu.MenuAnimator;

class SkipToOutroAction implements Runnable {
    private final BDJState state;

    SkipToOutroAction(BDJState state) {
        this.state = state;
    }

    public void run() {
        MenuAnimator.runLater(() -> {
            //Skip to the first outro mark, then wait until the outro end is signalled
            synchronized (state.getOutroEndWaitLock()) {
                // The lock is held while skipping, so a notify on it cannot land before wait
                // starts. outroMarks needs at least one entry.
                JmfPlaybackController.playbackControl.skipToMark(state.outroMarks[0]);
                try {
                    // Any exception, an interrupt included, ends the wait silently.
                    state.getOutroEndWaitLock().wait();
                } catch (Exception e) {
                }
            }
        });
    }
}
