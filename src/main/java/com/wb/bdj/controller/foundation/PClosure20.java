package com.wb.bdj.controller.foundation;

import com.wb.bdj.menu.MenuAnimator;

import javax.media.Clock;
import javax.media.Time;

class PClosure20 implements Runnable {
    private final long mediaTime;

    PClosure20(MenuNavigator.DeferredMenuActions actions, long mediaTime) {
        this.mediaTime = mediaTime;
    }

    public void run() {
        MenuAnimator.runLater(() -> ((Clock) JmfPlaybackController.player).setMediaTime(new Time(mediaTime)));
    }
}
