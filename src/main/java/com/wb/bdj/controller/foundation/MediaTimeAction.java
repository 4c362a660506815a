package com.wb.bdj.controller.foundation;

import com.wb.bdj.menu.MenuAnimator;

import javax.media.Time;

/**
 * Queues a seek of the shared player to mediaTime through MenuAnimator.runLater.
 */
class MediaTimeAction implements Runnable {
    private final long mediaTime;

    MediaTimeAction(long mediaTime) {
        this.mediaTime = mediaTime;
    }

    public void run() {
        MenuAnimator.runLater(() -> JmfPlaybackController.player.setMediaTime(new Time(mediaTime)));
    }
}
