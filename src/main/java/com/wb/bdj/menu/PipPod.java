package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.info.PlaylistInfo;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.Clock;

/**
 * A top menu with left and right arrows for moving between link marks.
 */
public class PipPod extends TopMenu {
  protected MenuButton leftArrow;

  protected MenuButton rightArrow;

  private Timer timer = null;

  /**
   * @param name
   * @param parent
   * @param props
   * @param manager
   */
  public PipPod(final String name, final Menu parent, final Properties props,
      final MenuManager manager) {
    super(name, parent, props, manager);
  }

  /**
   * shows or hides the left and right arrows depending on the playback position relative to the link marks
   */
  public void updateArrows() {
    // All times here are compared in nanoseconds. The link marks are converted from milliseconds
    // to nanoseconds.
    MainMovieState mainMovieState = BdjStateManager.getInstance().mainMovieState;
    ArrayList m = mainMovieState.linkMarks;

    if ( (m != null) && (m.size() > 0)) {
      long millis = ( (Clock) JmfPlaybackController.player)
          .getMediaNanoseconds();
      PlaylistInfo.TimedMark mark1 = (PlaylistInfo.TimedMark) m.get(0);
      long mark1msec = mark1.timeMillis * 1000000L;
      PlaylistInfo.TimedMark mark2 = (PlaylistInfo.TimedMark) m.get(m.size() - 1);
      long mark2msec = mark2.timeMillis * 1000000L;

      // Both arrows are re-added first, so each call starts from both arrows shown before hiding
      // one.
      if (!children.contains(leftArrow)) {
        children.add(leftArrow);
      }

      if (!children.contains(rightArrow)) {
        children.add(rightArrow);
      }

      // Before the first mark the left arrow is hidden, and after the last mark the right arrow is
      // hidden. Exactly on a mark both stay shown.
      if (millis < mark1msec) {
        children.remove(leftArrow);
      } else if (millis > mark2msec) {
        children.remove(rightArrow);
      }
    } else {
      // With no link marks both arrows are hidden.
      children.remove(leftArrow);
      children.remove(rightArrow);
    }
  }

  /**
   * @return success
   */
  public boolean activateLeftArrow() {
    // Returns false without any effect when the arrow is currently hidden.
    if (children.contains(leftArrow)) {
      flashButton(leftArrow);
      return true;
    }

    return false;
  }

  /**
   * @return success
   */
  public boolean activateRightArrow() {
    if (children.contains(rightArrow)) {
      flashButton(rightArrow);
      return true;
    }

    return false;
  }

  /** triggers a subtle down and up animation of a button */
  private void flashButton(final MenuButton mb) {
    mb.setButtonState(MenuButton.MENUBUTTON_FOCUSED, true);
    MenuAnimator.refreshButton(mb);

    // A single timer is created lazily and reused for all flashes.
    if (timer == null) {
      timer = TimerRegistry.createTimer();
    }

    // The focus is cleared 200 ms later on the timer thread. Rapid repeated presses each schedule
    // their own reset.
    timer.schedule(new ArrowFlashTask(mb), 200);
  }

  /** a tiny timer task that flashes a button down and up */
  class ArrowFlashTask extends TimerTask {
    MenuButton button;

    ArrowFlashTask(final MenuButton mb) {
      super();
      this.button = mb;
    }

    public void run() {
      button.setButtonState(MenuButton.MENUBUTTON_FOCUSED, false);
      MenuAnimator.refreshButton(button);
    }
  }
}
