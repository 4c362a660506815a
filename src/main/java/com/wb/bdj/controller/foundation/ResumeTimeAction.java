/*
 * Holds a state and a resume info fixed at construction. Running it passes a state.setResumeTime
 * call with that resume info to MenuAnimator.runLater.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.info.ResumeInfo;
import com.wb.bdj.menu.MenuAnimator;

class ResumeTimeAction implements Runnable {
    private final BDJState state;
    private final ResumeInfo resumeInfo;

    ResumeTimeAction(BDJState state, ResumeInfo resumeInfo) {
        this.state = state;
        this.resumeInfo = resumeInfo;
    }

    public void run() {
        MenuAnimator.runLater(() -> state.setResumeTime(resumeInfo));
    }
}
