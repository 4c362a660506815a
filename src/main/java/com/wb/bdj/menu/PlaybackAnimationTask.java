/*
 * Runs a fixed-length frame animation on one shared timer at a fixed rate. It calls oneFrame for
 * each of the first frameCount ticks, then lastFrame once before cancelling itself. Ticks while
 * the player's rate is zero do nothing, so the animation holds during pause.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.logging.Log;

import java.util.Timer;
import java.util.TimerTask;


/** An animation of a fixed number of frames that holds while the player is paused. */
public abstract class PlaybackAnimationTask extends TimerTask {

    public static final int FRAME_RATE = 24;
    private static Timer timer = null;
    int            frameCounter;
    final int      frameCount;

    protected PlaybackAnimationTask(MenuObject[] objects, int frames) {
        this.frameCount = frames;
        this.frameCounter = -1;
    }

    abstract void lastFrame();

    abstract void oneFrame();

    public synchronized void run() {
        if (0.0F == JmfPlaybackController.player.getRate()) {
            return;
        }

        // frameCounter starts at -1, so with frameCount 3, ticks 0, 1 and 2 call oneFrame and tick
        // 3 calls lastFrame.
        if (++this.frameCounter < this.frameCount) {
            try {
                this.oneFrame();
            } catch (RuntimeException ex) {
                Log.logError(this, "Error AnimationTask: oneFrame");
                Log.logException(this, ex);
            }
            return;
        }

        try {
            this.lastFrame();
        } catch (RuntimeException ex) {
            Log.logError(this, "Error AnimationTask: lastFrame or Cancel");
            Log.logException(this, ex);
        }

        this.cancel();
    }

    static void schedule(PlaybackAnimationTask task) {
        if (timer == null) {
            timer = TimerRegistry.createTimer();
        }

        // The period is 1000/24, truncated to 41 ms.
        timer.scheduleAtFixedRate(task, 0, 1000L / FRAME_RATE);
    }

    public static void cancelAll() {
        if (timer != null) {
            timer.cancel();
        }
        // Clearing the field makes the next schedule call create a fresh timer.
        timer = null;
    }
}
