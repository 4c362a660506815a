/*
 * Runs the main feature's playback state. It starts from a saved resume point or the current
 * playlist index, saves a resume point when stopped, and forwards player events to the feature
 * playback controller. Audio and subtitle choices flow from the state's group and feature defaults
 * through LanguageDefaults, and are copied to the other main movie states when the state manager
 * reports several of them. While at least one top menu is registered, a timer task checks marks,
 * playlist, disc name and selected streams once a second and reports any change to the controller.
 * Both startPlayback and addTopMenu can create the timer, and stop cancels it.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.LanguageDefaults;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.info.PlaylistInfo;
import com.wb.bdj.info.ResumeInfo;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.FloatingMenu;
import com.wb.bdj.menu.MenuAnimator;
import com.wb.bdj.menu.TopMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.ControllerEvent;
import javax.tv.media.MediaSelectEvent;

import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.davic.media.SubtitlingLanguageControl;

public class MainMovieState extends BDJState {
    public int chapterOffset = 0;
    /**
     * -1 means the count has not been worked out yet; getTotalChapter fills it in on its first
     * successful call.
     */
    public int totalNumOfChapters = -1;

    /**
     * stop sets this to the elapsed seconds, and onMediaEnded resets it to 0.
     */
    int resumeChapter = 0;

    /**
     * Created on demand from TimerRegistry by startPlayback or addTopMenu, and cancelled and
     * cleared in stop; it drives the info update task.
     */
    Timer updateTimer = null;
    public ArrayList chapterMarks = null;
    /**
     * Loaded for the current playlist in startPlayback; handleKey uses the first and last entries
     * to limit left and right mark skips.
     */
    public ArrayList linkMarks = null;

    public boolean skipMostRecentFp;
    public String fpIconId;

    public MainMovieState(String id, Properties data) {
        super(id, data);
        ctrmCntrlerId = "ctrmController";
    }

    public boolean isSkipMostRecentFp() {
        return skipMostRecentFp;
    }

    public String getFpIconId() {
        return fpIconId;
    }

    public int getResumeChapter() {
        return resumeChapter;
    }

    public void setResumeChapter(int resumeChapter) {
        this.resumeChapter = resumeChapter;
    }

    public void scheduleFloatingTimeline() {
        featurePlaybackController.scheduleFloatingTimeLine(false);

    }

    public void selectionComplete(MediaSelectEvent evt) {

    }

    /**
     * Sets the non-PiP button state of every subtitle menu shown for this state to isImeActive().
     * It returns at once when there is no controller or no subtitle menu.
     */
    public void onPopupMenuRequested() {
        if (featurePlaybackController == null || 
            featurePlaybackController.subtitleMenu == null ||
            featurePlaybackController.subtitleMenu.length <= 0) return;
        for (int j = 0; j < featurePlaybackController.subtitleMenu.length; j++) {
            if (featurePlaybackController.subtitleMenu[j].isShownFor(this))
                featurePlaybackController.subtitleMenu[j].setNonPipButtonState(isImeActive());
        }
    }

    /**
     * The feature controller sees the event only while the menu navigator exists and has keys
     * enabled; the superclass receives it in every case.
     */
    public void controllerUpdate(ControllerEvent evt) {
        if ( menuNavigator != null && menuNavigator.getKeysEnabled() && 
             featurePlaybackController != null ) {
            featurePlaybackController.controllerUpdate(evt);
        }
        super.controllerUpdate(evt);
    }

    public void markReached(PlaybackMarkEvent evt) {
        if (featurePlaybackController != null)
            featurePlaybackController.markReached(evt);
    }


    /**
     * The disc name falls back to "core_code_default" when no disc set is current. The playlist id
     * is read from the manager's mainMovieState, which need not be this instance.
     */
    public void playItemReached(PlaybackPlayItemEvent evt) {
        if (featurePlaybackController != null) {
            String currDisc = "core_code_default";
            DiscSetInfo.DiscSetObject myDiscSet = DiscSetInfo.getCurrentDiscSetObject();
            if (myDiscSet != null)
                currDisc = myDiscSet.getDiscName();
            featurePlaybackController.playItemReached(currDisc,
                                                      (BdjStateManager.getInstance().mainMovieState.getCurrentPlaylistId()));
        }
    }


    /**
     * A null request is built here. If the resume playlist is in this state's list, it is used and
     * sIdx moves to it; otherwise the id at sIdx is used. The resume offset comes from
     * getResumeTimeNanoSecond. Link marks are then loaded for whichever playlist became current.
     */
    public void startPlayback(PlayRequest request) {
        if (updateTimer == null)
            updateTimer = TimerRegistry.createTimer();
        if (request == null) {
            int pid = -1, time = -1;
            if (resumeTime != null && (pid = indexOfPlaylist(resumeTime.playlistId)) > -1) {
                time = resumeTime.playlistId;
                sIdx = pid;
            } else {
                // For example, with playlistIds {"10","20"} and sIdx 1 the value is 20; with sIdx
                // 2 it is -1.
                time = (playlistIds.size() > 0 && sIdx < playlistIds.size())
                    ? Integer.parseInt((String) playlistIds.get(sIdx)) : -1;
            }
            super.startPlayback(new PlayRequest(time, 0, getResumeTimeNanoSecond(), 0L));
        }
        else {
            super.startPlayback(request);
        }
        loadLinkMarks(getCurrentPlaylistId());
    }

    /**
     * Looks up the PlaylistInfo stored under plIdx as an Integer. Any exception during the lookup
     * is swallowed and leaves the earlier chapterMarks in place.
     */
    public void loadChapterMarks(int plIdx) {
        if (PlaylistInfo.playlists.size() <= 0)
            return;
        try {
            chapterMarks = ((PlaylistInfo) PlaylistInfo.playlists.get(new Integer(plIdx)))
                .chapterMarks;
        }
        catch( Exception e ) {}
    }


    /**
     * Same lookup as loadChapterMarks, but for link marks; a failure keeps the old list.
     */
    public void loadLinkMarks(int plIdx) {
        if (PlaylistInfo.playlists.size() <= 0)
            return;
        try {
            linkMarks = ((PlaylistInfo) PlaylistInfo.playlists.get(new Integer(plIdx)))
                .linkMarks;
        }
        catch (Exception e) {}
    }

    /**
     * After the superclass handling, this tells the black title state to skip its intro mark,
     * closes an open popup menu and starts the application media timer.
     */
    public void onMediaStarted() {
        super.onMediaStarted();
        BdjStateManager.getInstance().blackTitleState.setSkipIntroMark(true);
        if (menuNavigator != null && isPopupMenu()) {
            menuNavigator.exitMenus(true, false);
        }

        ApplicationController.startMediaTimer();
    }

    public void onMediaEnded() {
        // Clearing the resume data before the superclass runs means a movie that played to its end
        // offers no resume point.
        resumeTime = null;
        resumeChapter = 0;
        super.onMediaEnded();
    }

    public void stop() {
        // Playback that was stopped early saves its playlist and media time in nanoseconds as the
        // resume point, and keeps the elapsed seconds as resumeChapter.
        if (!mediaEnded) {
            resumeTime = new ResumeInfo(id, getCurrentPlaylistId(),
                                        ApplicationController.getMediaNanoseconds(), null);
            resumeChapter = ApplicationController.getElapsedSeconds();
            ApplicationController.saveWbTime(resumeTime);
        }
        else {
            resumeTime = null;
            ApplicationController.resetPlaybackTimeFile();
        }

        LanguageDefaults.buildSubtitleStream(this);

        // An ended movie either leaves IME mode or, if the group's audio changed, reapplies the
        // feature defaults (id 0) while holding the locks that the info task also takes.
        if (mediaEnded) {
            if (isImeOn()) {
                imeOn = false;
                onPopupMenuRequested();
            }
            else if (group.audioChanged) {
                synchronized( group.currentAudio ) {
                    onChapterChanged(0);
                }
                synchronized( group.currentSub ) {
                    applySubtitleStream(0);
                }
            }
        }

        if (menuNavigator != null)
            menuNavigator.exitMenus(false, true);

        // A cancelled java.util.Timer cannot schedule again, so the field is cleared and a later
        // start creates a new timer.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }

        super.stop();
    }

    /**
     * A pending settingsCombo with audioId above -1 is applied once, discarded, and the floating
     * menu lock is released. Audio defaults are rebuilt in every case.
     */
    public void onPlaylistSelected() {
        if (settingsCombo != null) {
            if (settingsCombo.audioId > -1) {
                onChapterChanged(settingsCombo.audioId);
                applySubtitleStream(settingsCombo.subtitleId);

                settingsCombo = null;
                
                FloatingMenu.floatMenuLockObj.release();
            }
        }

        LanguageDefaults.buildAudioStream(this);
    }


    /**
     * Selects the group's current audio stream; a rejected stream number is only logged.
     */
    public void onStateEntered() {
        int stream = group.currentAudio.getStreamNum();
        try {
            JmfPlaybackController.audioControl.selectStreamNumber(stream);
            Log.logError(this, "audio stream set to " + stream);
        } catch (Exception e) {
            Log.logError(this, "invalid audio stream id " + stream);
        }
    }

    /**
     * Sets PiP subtitle mode and selects the group's subtitle stream. Subtitling is switched on or
     * off to match the group only while no menu is active.
     */
    public void onStateReady() {
        JmfPlaybackController.subtitlingControl.setPipSubtitleMode(isImeActive());
        int stream = group.currentSub.getStreamNum();
        try {
            JmfPlaybackController.subtitlingControl.selectStreamNumber(stream);
            if (!menuNavigator.getMenuActive()) {
                ((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl)
                    .setSubtitling(group.currentSub.isOn());
                Log.logError(this, "subtitle stream set to " + stream + ", " + (group.currentSub.isOn() ? "on" : "off"));
            }
        } catch (Exception e) {
            Log.logError(this, "invalid subtitle stream id " + stream);
        }
    }


    
    /**
     * Each of the four stream handlers below applies one LanguageDefaults call and then, when the
     * manager reports multiple main movies, copies the settings to them.
     */
    public void onSubtitleChanged(int subtitleId) {
        LanguageDefaults.setMainAudio(this, subtitleId);

        if (BdjStateManager.getInstance().multipleMainMovies) {
            LanguageDefaults.propagateStreamSettings(this);
        }
    }
        

    public void onAngleChanged(int subtitleId) {
        LanguageDefaults.changeMainSubtitle(this, subtitleId);

        if (BdjStateManager.getInstance().multipleMainMovies) {
            LanguageDefaults.propagateStreamSettings(this);
        }
    }


    /**
     * A positive id is passed on as it is, 0 is replaced by featureAudio's stream number, and a
     * negative id does nothing.
     */
    public void onChapterChanged(int chapterId) {
        if (chapterId > 0) {
            onSubtitleChanged(chapterId);
        }
        else if (chapterId == 0) {
            onSubtitleChanged(featureAudio.getStreamNum());
        }

    }


    /**
     * A positive id is passed on. For 0, the choice is the feature subtitle if it is on; otherwise
     * the group's current subtitle if it is on and changed, or if it is type12; otherwise 0. A
     * negative id does nothing.
     */
    public void applySubtitleStream(int id) {
        if (id > 0) {
           onAngleChanged(id);
        }
        else if (id == 0) {
            if (featureSub.isOn()) {
                onAngleChanged(featureSub.getStreamNum());                
            }
            else {
                if ((group.currentSub.isOn() && group.subtitleChanged) ||
                    (group.currentSub.isType12())) {
                    onAngleChanged(group.currentSub.getStreamNum());
                }
                else {
                    onAngleChanged(0);
                }
            }
        }
    }


    public void applySubtitleStreamIndex(int id) {
        applySubtitleStream(id);
    }


    public void onDisplayChanged(int audioId) {
        LanguageDefaults.changeMainAudio(this, audioId);

        if (BdjStateManager.getInstance().multipleMainMovies) {
            LanguageDefaults.propagateStreamSettings(this);
        }
    }


    public void onAudioChanged(int audioId) { 
        LanguageDefaults.applyMainSubtitle(this, audioId);
        
        if (BdjStateManager.getInstance().multipleMainMovies) {
            LanguageDefaults.propagateStreamSettings(this);
        }
    }



    /**
     * Runs later on the menu animator. The first menu added to an empty set creates a new info
     * task, runs it once at once, then schedules it every 1000 ms, making a timer if stop removed
     * it. The set ignores a menu that is already registered.
     */
    public void addTopMenu(final TopMenu menu)
    {
        MenuAnimator.runLater(new Runnable()
        {
            public void run()
            {
                if(activeMenus.size() == 0) {
                    infoUpdateTask = new MainMovieInfoUpdateTask();
                    infoUpdateTask.run();
                    if (updateTimer == null)
                        updateTimer = TimerRegistry.createTimer();
                    updateTimer.schedule(infoUpdateTask, 0, 1000);
                }
                activeMenus.add(menu);
            }
        });
    }


    /**
     * Runs on the caller's thread. The task is cancelled only when the menu removed is the last
     * one registered. When no task exists, the menu stays in the set.
     */
    public void removeTopMenu(final TopMenu menu)
    {
        final MainMovieInfoUpdateTask updateTask = infoUpdateTask;
        if(updateTask != null)
        {
            if(activeMenus.contains(menu) && activeMenus.size() == 1)
            {
                updateTask.cancel();
                infoUpdateTask = null;
            }
            activeMenus.remove(menu);
        }
    }

    /**
     * Returns true only when enter applies the PiP state; left and right return false even after
     * they skip a mark.
     */
    public boolean handleKey(int cmd, MenuController controller) {
        if (cmd == 10) {
            // enter key
            if (!getMenuNavigator().getMenuActive() && isImeOn() && imeEngine != null) {
                imeEngine.applyPipState(controller);
                return true;
            }
        }
        else if (cmd == 37) {
            // left key -- previous mark
            if (!getMenuNavigator().getMenuActive() && isImeActive() && imeEngine != null) {
                // When a PiP pod exists, the pod's arrow activation decides whether to skip, and
                // link marks are not checked.
                if (featurePlaybackController != null && featurePlaybackController.pipPod != null) {
                    if (featurePlaybackController.pipPod.activateLeftArrow()) {
                        JmfPlaybackController.playbackControl.skipToPreviousMark(2);
                    }
                }
                else {
                    // only when past the first link mark (millis to nanos)
                    if ( linkMarks != null && linkMarks.size() > 0 ) {
                        // For example, a first link mark at 5000 ms is 5,000,000,000 ns, so at a
                        // media time of 3 s the left key does nothing.
                        if ( JmfPlaybackController.player.getMediaNanoseconds() > ((PlaylistInfo.TimedMark) linkMarks.get(0)).timeMillis*1000000L) {
                       JmfPlaybackController.playbackControl.skipToPreviousMark(2);
                        }
                    }
                }
            }
        }
        else if (cmd == 39) {
            // right key -- next mark
            if (!getMenuNavigator().getMenuActive() && isImeActive() && imeEngine != null) {
                if (featurePlaybackController != null && featurePlaybackController.pipPod != null) {
                    if (featurePlaybackController.pipPod.activateRightArrow()) {
                        JmfPlaybackController.playbackControl.skipToNextMark(2);
                    }
                }
                else {
                    // only when before the last link mark (millis to nanos)
                    if ( linkMarks != null && linkMarks.size() > 0 ) {
                        // Mirror of the left-key check: at or past the last link mark, the right
                        // key does nothing.
                        if ( JmfPlaybackController.player.getMediaNanoseconds() < ((PlaylistInfo.TimedMark) linkMarks.get(linkMarks.size()-1)).timeMillis*1000000L) {
                            JmfPlaybackController.playbackControl.skipToNextMark(2);
                        }
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Polls once a second and remembers the last values it saw, so the controller hears only about
     * changes; the -1 starting values make the first run report the mark, the playlist and both
     * streams.
     */
    private class MainMovieInfoUpdateTask extends TimerTask {
        int lastMarkTime = -1;
        int lastAudioStream = -1;
        int lastSubtitleStream = -1;
        int lastPlaylistId = -1;
        String lastDiscName = "";

        public void run() {
            String currDisc = "core_code_default";
            DiscSetInfo.DiscSetObject myDiscSet = DiscSetInfo.getCurrentDiscSetObject();
            if (myDiscSet != null)
                currDisc = myDiscSet.getDiscName();

            if (featurePlaybackController != null) {
                // A change in this register value is passed on as a synthesized mark event.
                int time = BluRayRegisters.readPsr(5);
                if (time != lastMarkTime) {
                    featurePlaybackController.markReached(new PlaybackMarkEvent(JmfPlaybackController.playbackControl,
                                                                                time));
                    lastMarkTime = time;
                }

                int currPlayListId =
                    BdjStateManager.getInstance().mainMovieState.getCurrentPlaylistId();
                // discName starts as the last disc seen, so a disc change or a playlist change
                // reports both values together.
                String discName = lastDiscName;
                 if ((currPlayListId != lastPlaylistId) ||
                    (!discName.equals(currDisc))) {
                    lastDiscName = discName = currDisc;
                    featurePlaybackController.playItemReached(discName, currPlayListId);
                    lastPlaylistId = currPlayListId;
                }
                // While a menu is active, subtitling is forced off on every run; onStateReady
                // likewise leaves subtitling alone while a menu is active.
                if (menuNavigator.getMenuActive()) {
                    if (((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl).isSubtitlingOn()) {
                        ((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl)
                            .setSubtitling(false);
                    }
                }


                // Takes the same lock as stop. When the player's stream differs from the group's,
                // onDisplayChanged makes the group follow the player.
                synchronized( group.currentAudio ) {
                    int currAudioStream = JmfPlaybackController.audioControl.getCurrentStreamNumber();
                    if (currAudioStream != lastAudioStream) {
                        featurePlaybackController.handleAudioStreamChange(currAudioStream);
                        lastAudioStream = currAudioStream;
                        if (currAudioStream != group.currentAudio.getStreamNum()) {
                            onDisplayChanged(currAudioStream);
                        }
                    }
                }

                synchronized( group.currentSub ) {
                    int currSubtitleStream = JmfPlaybackController.getSubtitleStreamNumber();
                    if (currSubtitleStream != lastSubtitleStream) {
                        featurePlaybackController.handleSubtitleStreamChange(currSubtitleStream);
                        lastSubtitleStream = currSubtitleStream;
                        // Counts as a player-side change when a positive stream differs from the
                        // group's or the group's is off, or when stream 0 appears while the
                        // group's is on. For example, if the player reports 2 and the group has 2
                        // but off, onAudioChanged(2) runs.
                        if ((currSubtitleStream > 0 &&
                             (currSubtitleStream != group.currentSub.getStreamNum() || !group.currentSub.isOn())) ||
                            (currSubtitleStream == 0 && group.currentSub.isOn())) {
                            onAudioChanged(currSubtitleStream);
                        }
                    }
                }

                // The timeline and IME menu are refreshed on every run, whether or not anything
                // changed.
                featurePlaybackController.updateTimeLine(JmfPlaybackController.player.getMediaNanoseconds(),
                                                         MainMovieState.this);
                featurePlaybackController.updateImeMenu();
            }
        }

        private MainMovieInfoUpdateTask() {
        }
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    /**
     * Counts the current playlist's chapter marks minus one, so 5 marks give 4 and 0 stays 0. The
     * value is cached; if the lookup fails it stays -1 and is tried again on the next call.
     */
    public int getTotalChapter() {
        if (totalNumOfChapters == -1) {
            try{
                 totalNumOfChapters = (((PlaylistInfo)PlaylistInfo.playlists.get(new Integer(getCurrentPlaylistId()))).chapterMarks.size());
                 if(totalNumOfChapters>0)
                     totalNumOfChapters--;
            }catch(Exception e){}
        }
        return totalNumOfChapters;
    }

    /**
     * Top menus currently registered; its size decides when the info task starts and when it is
     * cancelled.
     */
    private HashSet activeMenus = new HashSet();

    MainMovieInfoUpdateTask infoUpdateTask = null;

}
