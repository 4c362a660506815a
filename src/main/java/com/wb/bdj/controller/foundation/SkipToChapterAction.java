/*
 * Captures a state id and a chapter number at construction. On run, it passes a
 * BdjStateManager.skipToChapter call with both to MenuAnimator.runLater.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.menu.MenuAnimator;

class SkipToChapterAction implements Runnable {
    private final String stateId;
    private final int chapter;

    SkipToChapterAction(String stateId, int chapter) {
        this.stateId = stateId;
        this.chapter = chapter;
    }

    public void run() {
        MenuAnimator.runLater(() -> {
            BdjStateManager.getInstance().skipToChapter(stateId, chapter);
        });
    }
}
