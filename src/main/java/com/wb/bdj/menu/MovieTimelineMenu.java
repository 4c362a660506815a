/*
 * Draws the main movie's playback timeline: a background bar, a meter scaled to the elapsed share
 * of the duration, a remaining-time label and optional running-time, running-chapter, pointer and
 * episode boxes. Every method that reads the movie uses targetState when it is set and otherwise
 * the state manager's main movie state. setCurTime and setCurrentEpisode store the curTime and
 * episodeText fields that draw and drawAt read later. draw paints the whole timeline, and drawAt
 * paints only the parts that fall inside a clip area. updatePointer and updateRunningChapter move
 * their boxes along the meter by the same time-to-pixel ratio the meter uses.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.BlackTitleState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.info.PlaylistInfo;
import com.wb.bdj.util.MiscUtil;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Properties;

public class MovieTimelineMenu extends Menu {
  /**
   * Background image, drawn at full size behind the meter.
   */
  protected ImageRegion barBg = null;

  /**
   * Meter image; only a left part of it is drawn, and that part's width is proportional to curTime
   * over duration.
   */
  protected ImageRegion meterBar = null;

  /**
   * Offset from the menu's origin, applied after the surface is translated by x and y.
   */
  protected Point barBgPos = new Point(0, 0);

  protected Point meterBarPos = new Point(0, 0);

  protected TextMenu remainingTimeTxtMenu;

  protected Menu pointerBoxMenu;

  protected TextMenu pointerBoxTxtMenu;

  protected TextMenu runningTimeBoxTxtMenu;

  protected Menu runningChapterBoxMenu;

  protected TextMenu runningChapterBoxTxtMenu;

  protected TextMenu episodeBoxTxtMenu;

  /**
   * When false, nothing is drawn until the movie has started, and nothing is drawn after it has
   * ended.
   */
  public boolean drawAtBeginning = true;

  /**
   * Re-read from the movie state on every draw and drawAt; it is in the same unit as curTime and
   * must be non-zero, because the meter width is a long division by it.
   */
  private long duration = 0;

  /**
   * Playback position in nanoseconds, as set through setCurTime.
   */
  private long curTime = 0;

  /**
   * Stays empty until setCurrentEpisode finds an episode name.
   */
  private String episodeText = "";

  protected MovieTimelineMenu(String id, Menu parent, Properties p, MenuManager menuManager) {
    super(id, parent, p, menuManager);
  }

  public void setPopupArgs(Object[] popupArgs) {
    // Only under the black title state is the time seeded from the movie's resume point and the
    // episode refreshed, before the base class takes the arguments.
    if (BdjStateManager.getInstance().getCurrentState() instanceof BlackTitleState) {
      if (targetState == null) {
        setCurTime(( (BDJState) BdjStateManager.getInstance().mainMovieState).getResumeTimeNanoSecond());
      } else {
        setCurTime(targetState.getResumeTimeNanoSecond());
      }
      setCurrentEpisode();
    }
    super.setPopupArgs(popupArgs);
  }

  /**
   * Draw the image on the surface
   */
  void draw(GraphicsSurface surface) {

    MainMovieState mainMovieState = null;

    if (targetState == null)
      mainMovieState = (MainMovieState) BdjStateManager.getInstance().mainMovieState;
    else
      mainMovieState = (MainMovieState) targetState;

    this.duration = mainMovieState.getDuration();

    // The check runs before translate, so an early return leaves nothing to undo.
    if (!drawAtBeginning) {
      if ( (mainMovieState.isMediaEnded()) || (!mainMovieState.isMediaStarted()))
        return;
    }

    // All three of these parts are required; if any is null the timeline is not drawn at all, and
    // the optional boxes are not drawn either.
    if (!( (barBg == null) || (meterBar == null) || (remainingTimeTxtMenu == null))) {
      Composite originalComposite = surface.getComposite();

      if (episodeBoxTxtMenu != null)
        episodeBoxTxtMenu.setDisplayText(this.episodeText);

      // Child positions are relative to this menu; the matching translate(-x, -y) at the end must
      // stay paired with this one.
      surface.translate(x, y);
      // A Src composite would replace the pixels underneath, so it is switched to SrcOver to blend
      // the bar images over them; the saved composite is restored afterwards.
      if (AlphaComposite.Src.equals(surface.getComposite())) {
        surface.setComposite(AlphaComposite.SrcOver);
      }

      barBg.draw(surface, barBgPos.x, barBgPos.y);

      int meterBarMaxWidth = meterBar.getWidth();
      // Example: curTime 30 min, duration 120 min, meter width 400 px gives floor(30*400/120) =
      // 100 px.
      int meterBarCurWidth = (int) Math.floor(curTime * meterBarMaxWidth / duration);
      // A position past the end would give more than the full width, so the width is capped at the
      // meter's own width.
      meterBarCurWidth = Math.min(meterBarCurWidth, meterBarMaxWidth);

      meterBar.drawScaled(surface, meterBarPos.x, meterBarPos.y, meterBarCurWidth, meterBar.getHeight());

      // The first three parts are each padded to two digits when below 10 and joined with colons,
      // with a leading minus for the remaining time.
      int[] timeInfo = MiscUtil.toTimeParts(duration - curTime);

      String remainingTimeStr = "-" + (timeInfo[0] < 10 ? "0" : "") + timeInfo[0] + ":"
          + (timeInfo[1] < 10 ? "0" : "") + timeInfo[1] + ":" + (timeInfo[2] < 10 ? "0" : "") + timeInfo[2];

      remainingTimeTxtMenu.setDisplayText(remainingTimeStr);
      remainingTimeTxtMenu.draw(surface);

      if (runningTimeBoxTxtMenu != null) {
        timeInfo = MiscUtil.toTimeParts(curTime);
        String runningTimeStr = (timeInfo[0] < 10 ? "0" : "") + timeInfo[0] + ":" + (timeInfo[1] < 10 ? "0" : "")
            + timeInfo[1] + ":" + (timeInfo[2] < 10 ? "0" : "") + timeInfo[2];

        runningTimeBoxTxtMenu.setDisplayText(runningTimeStr);
        runningTimeBoxTxtMenu.draw(surface);
      }

      if (runningChapterBoxMenu != null) {
        runningChapterBoxMenu.draw(surface);
      }

      if (pointerBoxMenu != null) {
        pointerBoxMenu.draw(surface);
      }

      surface.setComposite(originalComposite);
      surface.translate(-x, -y);

    }
  }

  /**
   * Draws only the parts of the timeline that lie inside the given clip area.
   */
  void drawAt(GraphicsSurface surface, int clipX, int clipY, int clipWidth, int clipHeight) {
    // Same flow as draw, but clip coordinates are in this menu's space, so each part is
    // intersected with the clip before it is drawn.
    MainMovieState mainMovieState = null;

    if (targetState == null)
      mainMovieState = (MainMovieState) BdjStateManager.getInstance().mainMovieState;
    else
      mainMovieState = (MainMovieState) targetState;

    this.duration = mainMovieState.getDuration();

    if (!drawAtBeginning) {
      if ( (mainMovieState.isMediaEnded()) || (!mainMovieState.isMediaStarted()))
        return;
    }

    if (!( (barBg == null) || (meterBar == null) || (remainingTimeTxtMenu == null))) {
      Rectangle clipRect = new Rectangle(clipX, clipY, clipWidth, clipHeight);

      Composite originalComposite = surface.getComposite();

      surface.translate(x, y);
      if (AlphaComposite.Src.equals(surface.getComposite())) {
        surface.setComposite(AlphaComposite.SrcOver);
      }

      if (episodeBoxTxtMenu != null)
        episodeBoxTxtMenu.setDisplayText(this.episodeText);

      // barBg
      Rectangle barBgRect = clipRect.intersection(new Rectangle(barBgPos.x, barBgPos.y, barBg.getWidth(), barBg
          .getHeight()));
      // drawPart takes the target rectangle first and then the source offset inside the image;
      // with clip (50,0,100,20), bar at (40,0) and 300 px wide, the bar draws at (50,0,100,20)
      // from source offset (10,0).
      if (!barBgRect.isEmpty()) {
        barBg.drawPart(surface, barBgRect.x, barBgRect.y, barBgRect.width, barBgRect.height, barBgRect.x - barBgPos.x,
            barBgRect.y - barBgPos.y, barBgRect.width, barBgRect.height);
      }

      int meterBarMaxWidth = meterBar.getWidth();
      int meterBarCurWidth = (int) Math.floor(curTime * meterBarMaxWidth / duration);
      meterBarCurWidth = Math.min(meterBarCurWidth, meterBarMaxWidth);

      // meterBar
      Rectangle meterBarRect = new Rectangle(meterBarPos.x, meterBarPos.y, meterBarCurWidth, meterBar.getHeight());
      Rectangle meterBarClip = clipRect.intersection(meterBarRect);
      if (!meterBarClip.isEmpty()) {
        meterBar.drawPart(surface, meterBarClip.x, meterBarClip.y, meterBarClip.width, meterBarClip.height,
            meterBarClip.x - meterBarPos.x, meterBarClip.y - meterBarPos.y, meterBarClip.width, meterBarClip.height);
      }

      int[] timeInfo = null;
      String remainingTimeStr = null;
      // The hit test uses the label's originalX and originalY, but drawing below uses its current
      // x and y.
      if (clipRect.intersects(new Rectangle(remainingTimeTxtMenu.originalX, remainingTimeTxtMenu.originalY,
          remainingTimeTxtMenu.getSize().width, remainingTimeTxtMenu.getSize().height))) {
        timeInfo = MiscUtil.toTimeParts(duration - curTime);

        remainingTimeStr = "-" + (timeInfo[0] < 10 ? "0" : "") + timeInfo[0] + ":" + (timeInfo[1] < 10 ? "0" : "")
            + timeInfo[1] + ":" + (timeInfo[2] < 10 ? "0" : "") + timeInfo[2];
        remainingTimeTxtMenu.setDisplayText(remainingTimeStr);

        Rectangle drawArea = new Rectangle(remainingTimeTxtMenu.x, remainingTimeTxtMenu.y, remainingTimeTxtMenu
            .getSize().width, remainingTimeTxtMenu.getSize().height);
        drawArea = drawArea.intersection(new Rectangle(clipX, clipY, clipWidth, clipHeight));
        // The area is passed relative to the label's own position, which is the form the
        // children's drawAt expects.
        remainingTimeTxtMenu.drawAt(surface, drawArea.x - remainingTimeTxtMenu.x, drawArea.y - remainingTimeTxtMenu.y,
            drawArea.width, drawArea.height);
      }

      if (runningTimeBoxTxtMenu != null) {
        timeInfo = MiscUtil.toTimeParts(curTime);
        String runningTimeStr = (timeInfo[0] < 10 ? "0" : "") + timeInfo[0] + ":" + (timeInfo[1] < 10 ? "0" : "")
            + timeInfo[1] + ":" + (timeInfo[2] < 10 ? "0" : "") + timeInfo[2];

        runningTimeBoxTxtMenu.setDisplayText(runningTimeStr);

        Rectangle drawArea = new Rectangle(runningTimeBoxTxtMenu.x, runningTimeBoxTxtMenu.y, runningTimeBoxTxtMenu
            .getSize().width, runningTimeBoxTxtMenu.getSize().height);
        drawArea = drawArea.intersection(new Rectangle(clipX, clipY, clipWidth, clipHeight));
        runningTimeBoxTxtMenu.drawAt(surface, drawArea.x - runningTimeBoxTxtMenu.x, drawArea.y
            - runningTimeBoxTxtMenu.y, drawArea.width, drawArea.height);
      }

      if (runningChapterBoxMenu != null) {
        Rectangle drawArea = new Rectangle(runningChapterBoxMenu.x, runningChapterBoxMenu.y, runningChapterBoxMenu
            .getSize().width, runningChapterBoxMenu.getSize().height);
        drawArea = drawArea.intersection(new Rectangle(clipX, clipY, clipWidth, clipHeight));
        runningChapterBoxMenu.drawAt(surface, drawArea.x - runningChapterBoxMenu.x, drawArea.y
            - runningChapterBoxMenu.y, drawArea.width, drawArea.height);
      }

      if (pointerBoxMenu != null) {
        Rectangle drawArea = new Rectangle(pointerBoxMenu.x, pointerBoxMenu.y, pointerBoxMenu.getSize().width,
            pointerBoxMenu.getSize().height);
        drawArea = drawArea.intersection(new Rectangle(clipX, clipY, clipWidth, clipHeight));
        pointerBoxMenu.drawAt(surface, drawArea.x - pointerBoxMenu.x, drawArea.y - pointerBoxMenu.y, drawArea.width,
            drawArea.height);
      }

      surface.setComposite(originalComposite);
      surface.translate(-x, -y);
    }
  }

  /**
   * Left empty, so this menu draws no sub-menu itself.
   */
  void drawSubMenu(GraphicsSurface surface, Menu subMenu) {
  }

  public void setCurTime(long time) {
    curTime = time;
  }

  public void setCurrentEpisode() {
    // If there is no disc set object, no playback controller or no episode menu, episodeText keeps
    // its previous value.
    DiscSetInfo.DiscSetObject currentDiscSetObject = DiscSetInfo.getCurrentDiscSetObject();
    FeaturePlaybackTinyController fpController = BdjStateManager.getInstance().getCurrentState()
        .getFeaturePlaybackController();

    if ( (currentDiscSetObject != null) && (fpController != null) && (fpController.episodeMenu != null)) {
      String discName = ( (BDJState) BdjStateManager.getInstance().mainMovieState).discName;
      int currentPlId = ( (BDJState) BdjStateManager.getInstance().mainMovieState).getCurrentPlaylistId();

      this.episodeText = fpController.episodeMenu.getEpisodeStringName(discName, currentPlId);
    }
  }

  /**
   * mbIdx counts from 1; an index above the number of chapter marks leaves the pointer unchanged,
   * and a null mark list does too.
   */
  public void updatePointer(int mbIdx, MainMovieState mainMovieState) {
    if (mainMovieState == null) {
      if (targetState == null)
        mainMovieState = (MainMovieState) BdjStateManager.getInstance().mainMovieState;
      else
        mainMovieState = (MainMovieState) targetState;
    }

    ArrayList m = mainMovieState.chapterMarks;

    if (m == null)
      return;

    if (m.size() < mbIdx)
      return;

    PlaylistInfo.TimedMark mark = (PlaylistInfo.TimedMark) m.get(mbIdx - 1);

    // mark time in milliseconds converted to nanoseconds
    long seconds = mark.timeMillis * 1000000L;
    int[] timeInfo = MiscUtil.toTimeParts(seconds);

    String markTimeStr = (timeInfo[0] < 10 ? "0" : "") + timeInfo[0] + ":" + (timeInfo[1] < 10 ? "0" : "")
        + timeInfo[1] + ":" + (timeInfo[2] < 10 ? "0" : "") + timeInfo[2];

    pointerBoxTxtMenu.setDisplayText(markTimeStr);

    long pointerBoxX = 0;

    if (meterBar != null)
      pointerBoxX = ( (seconds * meterBar.getWidth()) / ( (BDJState) mainMovieState).getDuration());

    // The position is always measured from originalX, so repeated calls do not add up.
    pointerBoxMenu.x = (int) (pointerBoxMenu.originalX + pointerBoxX);
  }

  public void updateRunningChapter(MainMovieState mainMovieState) {
    if (mainMovieState == null) {
      if (targetState == null)
        mainMovieState = (MainMovieState) BdjStateManager.getInstance().mainMovieState;
      else
        mainMovieState = (MainMovieState) targetState;
    }

    if (runningChapterBoxTxtMenu != null) {
      // The chapter shown is PSR 5 plus the movie's chapter offset; for example PSR 5 = 3, offset
      // 2 and 4 chapters gives 5, which is clamped to "4/4".
      int curIdx = BluRayRegisters.readPsr(5) + mainMovieState.getChapterOffset();
      int totalIdx = mainMovieState.getTotalChapter();

      // A total of 0 or less turns off the clamp, so the raw index is shown over that total.
      if ( (totalIdx > 0) && (curIdx > totalIdx))
        curIdx = totalIdx;

      String runningChapterStr = curIdx + "/" + totalIdx;

      runningChapterBoxTxtMenu.setDisplayText(runningChapterStr);
    }

    long runningChapterBoxX = 0;

    // The box follows the last value given to setCurTime, scaled the same way as the meter.
    if (meterBar != null)
      runningChapterBoxX = ( (curTime * meterBar.getWidth()) / ( (BDJState) mainMovieState).getDuration());

    if (runningChapterBoxMenu != null)
      runningChapterBoxMenu.x = (int) (runningChapterBoxMenu.originalX + runningChapterBoxX);
  }
}
