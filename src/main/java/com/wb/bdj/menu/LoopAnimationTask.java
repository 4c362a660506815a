/*
 * Runs a looping frame animation on one shared timer: each tick advances a frame counter, calling
 * oneFrame for frames below frameCount and lastFrame once the count is reached, after which the
 * counter restarts. Subclasses supply the three hooks, and cancel runs onStop before removing the
 * task.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.logging.Log;

import java.util.TimerTask;

public abstract class LoopAnimationTask extends TimerTask {
  final int                       frameCount;
  int                             frame;
  public static final int         DEFAULT_FRAME_COUNT = 24;
  private static java.util.Timer timer                = null;

  protected LoopAnimationTask(MenuObject[] menuObjects, int frameCount) {
    this.frameCount = frameCount;
    frame = -1;
  }

  abstract void oneFrame();

  abstract void onStop();

  abstract void lastFrame();

  public synchronized void run() {
    // frame starts at -1, so with frameCount 24 the first 24 ticks call oneFrame for frames 0 to
    // 23, and the 25th calls lastFrame and resets to -1; exceptions are only logged, because one
    // escaping run would end the Timer thread and every task on it.
    if (++frame < frameCount) {
      try {
        oneFrame();
      } catch (RuntimeException ex) {
        Log.logError(this, "Error LoopAnimationTask: oneFrame");
        Log.logException(this, ex);
      }
    } else {
      try {
        lastFrame();
        frame = -1;
      } catch (RuntimeException ex) {
        Log.logError(this, "Error LoopAnimationTask: lastFrame");
        Log.logException(this, ex);
      }
    }
  }

  static void schedule(LoopAnimationTask task) {
    if (timer == null) timer = TimerRegistry.createTimer();
    // The period is 1001 / 24 = 41 ms by integer division, about 24 ticks a second, with the first
    // tick at once.
    timer.scheduleAtFixedRate(task, 0, (1001 / 24));
  }

  public boolean cancel() {

    try {
      onStop();
    } catch (RuntimeException ex) {
      Log.logError(this, "Error LoopAnimationTask: stop or cancel");
      Log.logException(this, ex);
    }
    return super.cancel();
  }

  public static void cancelAll() {
    if (timer != null) timer.cancel();
  }

}
