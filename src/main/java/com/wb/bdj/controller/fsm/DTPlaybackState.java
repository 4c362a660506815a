package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.controller.foundation.LanguageDefaults;
import com.wb.bdj.controller.foundation.LanguageStreamFactory;
import com.wb.bdj.controller.foundation.LanguageStreamObject;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.download.Chunk;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.network.SmartBuffer;
import com.wb.bdj.network.TrailerService;
import com.wb.bdj.util.FileUtil;

import java.io.File;
import java.util.Properties;

import javax.media.Clock;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.DataStarvedEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopTimeSetError;
import javax.media.Time;

import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.UOMaskedEvent;
import org.bluray.vfs.VFSManager;
import org.davic.media.SubtitlingLanguageControl;
import org.havi.ui.event.HEventRepresentation;
import org.havi.ui.event.HRcCapabilities;

/**
 * Dynamic trailer video playback state.
 */
public class DTPlaybackState extends HeaderTrailerState {

    VFSManager vfsManager = VFSManager.getInstance();
    Time resumeTime;
    boolean restartOnStop = true;
    boolean playbackStartedNotified = false;

    public DTPlaybackState(String id, Properties registry) {
        super(id, registry);
        ctrmCntrlerId = "ctrmController";
    }

    public boolean isSkippable() {
        return ApplicationController.getDynamicTrailerFlag() == 0;
    }

    public void onPlaylistSelected() {
        SmartBuffer.downloadGate.hold();
        Chunk currentChunk = SmartBuffer.currentChunk;
        if (currentChunk != null) {
            // main playlist
            LanguageStreamFactory.addPlaylist(getCurrentPlaylistId());
            // audio tracks
            String[] languages = currentChunk.getPlaylist().getAudioLanguages();
            for (int i = 0; (languages != null) && (i < languages.length); i++) {
                if (!"und".equalsIgnoreCase(languages[i])) {
                    LanguageStreamFactory.addStream(new LanguageStreamObject(
                                    getCurrentPlaylistId(), 1, (i + 1), languages[i], null, false));
                }
            }
            // subtitle tracks
            languages = currentChunk.getPlaylist().getSubtitleLanguages();
            for (int i = 0; (languages != null) && (i < languages.length); i++) {
                if (!"und".equalsIgnoreCase(languages[i])) {
                    LanguageStreamFactory.addStream(new LanguageStreamObject(
                                    getCurrentPlaylistId(), 11, (i + 1), languages[i], null, false));
                }
            }
        }
        super.onPlaylistSelected();
    }

    /**
     * Starts playback of the current chunk and prepares the chunks around it.
     */
    public void startPlayback(PlayRequest request) {

        if (SmartBuffer.getState() == 10) {
            // buffer state 10: don't start playback again
            if ((ctrmController == null) || (ctrmController.ctrmMenu_720p == null)
                            || (!ctrmController.ctrmMenu_720p.isShowing())) {
                // leave the state unless the CTRM menu is showing
                BdjStateManager.getInstance().goToNextState();
            }
            return;
        }

        super.startPlayback(request);

        if (isSkippable()) {
            return;
        }
        SmartBuffer.downloadGate.hold();
        SmartBuffer.downloadGate.lock();
        restartOnStop = true;
        Chunk currentChunk = SmartBuffer.currentChunk;
        if (currentChunk != null) {
            if (!currentChunk.isReady()) {
                // Not ready to play.
                SmartBuffer.downloadGate.release();
                return;
            }
            if (!playbackStartedNotified) {
                if ((currentChunk.getIndex() == 0) && (resumeTime == null)) {
                    // dynamic trailer playback started from very first chunk (index 0)
                    TrailerService.trackActivity(currentChunk, this, "PlaybackStarted");
                    playbackStartedNotified = true;
                }
            }
            if (!vfsManager.isEnabledClip(currentChunk.getClipId())) {
                // rename current chunk for playback
                File currentChunkFile = new File(DiscEnvironment.dtPath
                                + File.separator
                                + currentChunk.getFileName());
                File activeChunkFile = new File(DiscEnvironment.dtPath
                                + File.separator
                                + currentChunk.getActiveFileName());
                if (currentChunkFile.renameTo(activeChunkFile)) {
                    if (vfsManager.enableClip(DiscEnvironment.dtPath
                                    + File.separator
                                    + currentChunk.getActiveFileName())) {
                        Log.logError(this, "--- start() renamed and enabled "
                                        + currentChunk.getFileName());
                        if (resumeTime != null) {
                            ((Clock) JmfPlaybackController.player).setMediaTime(resumeTime);
                            resumeTime = null;
                        }
                        try {
                            ((Clock) JmfPlaybackController.player).setStopTime(new Time(currentChunk.getPlaylist().getRuntime()));
                        } catch (StopTimeSetError e) {
                        }
                        JmfPlaybackController.player.start();
                        ((Clock) JmfPlaybackController.player).setRate(1);
                    }
                }
            } else {
                Log.logError(this, "--- start() already enabled "
                                + currentChunk.getFileName());
                if (resumeTime != null) {
                    ((Clock) JmfPlaybackController.player).setMediaTime(resumeTime);
                    resumeTime = null;
                }
                try {
                    ((Clock) JmfPlaybackController.player).setStopTime(new Time(currentChunk.getPlaylist().getRuntime()));
                } catch (StopTimeSetError e) {
                }
                JmfPlaybackController.player.start();
                ((Clock) JmfPlaybackController.player).setRate(1);
            }
            SmartBuffer.downloadGate.release();
            // Also enable & rename all play item subsequent chunks
            Chunk chunkToEnable = currentChunk;
            File nextChunkFile;
            File enabledNextChunkFile;
            while ((chunkToEnable = chunkToEnable.getNext()) != null) {
                nextChunkFile = new File(DiscEnvironment.dtPath
                                + File.separator
                                + chunkToEnable.getFileName());
                enabledNextChunkFile = new File(DiscEnvironment.dtPath
                                + File.separator
                                + chunkToEnable.getActiveFileName());

                if (chunkToEnable.isReady() && !vfsManager.isEnabledClip(chunkToEnable.getClipId())) {
                    if (nextChunkFile.renameTo(enabledNextChunkFile)) {
                        if (vfsManager.enableClip(DiscEnvironment.dtPath
                                        + File.separator
                                        + chunkToEnable.getActiveFileName())) {
                            Log.logError(this, "--- start() renamed and enabled "
                                            + chunkToEnable.getFileName());
                        }
                    }
                }

                if (chunkToEnable.isLastInPlayItem()) {
                    // this is the last chunk in this play item so don't enable subsequent items
                    break;
                }
            }
            // delete the files of earlier chunks, skipping the immediately preceding one
            Chunk chunkToDelete = currentChunk.getPreviousTrailer();
            while ((chunkToDelete != null) && (chunkToDelete = chunkToDelete.getPreviousTrailer()) != null) {
                File file = new File(DiscEnvironment.dtPath
                                + File.separator
                                + chunkToDelete.getFileName());
                try {
                    if (FileUtil.isReadable(file.getAbsolutePath())) {
                        long length = file.length();
                        if (file.delete()) {
                            Log.logError("", "--- start() deleted " + chunkToDelete.getFileName());
                            chunkToDelete.markDeleted();
                            SmartBuffer.addOutstandingBytes(length);
                        } else {
                            Log.logError(this, "ERROR: failed to delete "
                                            + file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    Log.logError(this, "ERROR: Exception while deleting "
                                    + file.getAbsolutePath() + ": " + e.getMessage());
                }
            }
        } else {
            SmartBuffer.downloadGate.release();
        }
    }

    public void onExit() {
        // skipped when going back to the previous state to play the next chunk
        if (restartOnStop) {
            SmartBuffer.setActiveState(null);
        }
        super.onExit();
    }

    public boolean handleKey(int code, MenuController guiController) {

        if (isPopupMenu()) {
            HEventRepresentation ch = HRcCapabilities.getRepresentation(code);
            if (ch != null) {
                switch (code) {
                    case 424: // track previous
                        Log.logError("", "handle: " + ch.getString());
                        skipToPreviousTrailer();
                        return true;

                    case 425: // track next
                        Log.logError("", "handle: " + ch.getString());
                        skipToNextTrailer();
                        return true;

                    case 465: // subtitle enable/disable
                        Log.logError("", "handle: HRcEvent.VK_PG_TEXTST_ENABLE_DISABLE " + ch.getString()
                                + ", current= " + JmfPlaybackController.subtitlingControl.getCurrentStreamNumber()
                                + " " + ((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl).isSubtitlingOn());
                        surfSubtitle();
                        return true;

                    default:
                        return super.handleKey(code, guiController);
                }
            }
        }
        return false;
    }

    public synchronized void skipToNextTrailer() {
        menuNavigator.setEnabled(false);
        ((Clock) JmfPlaybackController.player).stop();
        JmfPlaybackController.waitForStateChange(JmfPlaybackController.player, Controller.Started);
        SmartBuffer.downloadGate.hold();
        SmartBuffer.downloadGate.lock();
        playbackStartedNotified = false;
        boolean clipFound = false;
        if (SmartBuffer.currentChunk != null) {
            TrailerService.trackActivity(SmartBuffer.currentChunk, this, "SkipNext");
            Chunk chunkToDelete = SmartBuffer.currentChunk;
            do {
                File file = new File(DiscEnvironment.dtPath
                        + File.separator
                        + chunkToDelete.getActiveFileName());
                long t1 = 1000;
                long t2 = System.currentTimeMillis();
                while (true) {
                    if (vfsManager.disableClip(file.getAbsolutePath())) {
                        break;
                    } else {
                        if (System.currentTimeMillis() - t2 < t1) {
                        } else {
                            break;
                        }
                    }
                }
                if (vfsManager.isEnabledClip(chunkToDelete.getClipId())) {
                    Log.logError(this, "ERROR: failed to disable "
                            + file.getAbsolutePath());
                    SmartBuffer.currentChunk = null;
                    break;
                }
                if (chunkToDelete.getIndex() == 0) {
                    // first chunk of a play item -- just rename
                    if (file.renameTo(new File(DiscEnvironment.dtPath
                            + File.separator
                            + chunkToDelete.getFileName()))) {
                    }
                } else {
                    // adds-on -- then just delete
                    try {
                        if (FileUtil.isReadable(file.getAbsolutePath())) {
                            long length = file.length();
                            if (file.delete()) {
                                Log.logError("", "- - - handleTrackNextKey deleted " + chunkToDelete.getFileName());
                                chunkToDelete.markDeleted();
                                SmartBuffer.addOutstandingBytes(length);
                            } else {
                                Log.logError(this, "ERROR: failed to delete "
                                        + file.getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        Log.logError(this, "ERROR: Exception while deleting "
                                + file.getAbsolutePath() + ": " + e.getMessage());
                    }
                }
                if (chunkToDelete.isLastInPlayItem()) {
                    // this is the last chunk in this play item so don't consider chunks from subsequent items
                    break;
                }
            }
            while ((chunkToDelete = chunkToDelete.getNext()) != null);
            if ((SmartBuffer.currentChunk != null) && ((SmartBuffer.currentChunk = SmartBuffer.currentChunk.getNextTrailer()) != null)) {
                clipFound = true;
            }
        }
        SmartBuffer.downloadGate.release();
        if (clipFound) {
            Log.logError(this, "**** Advance to next dynamic trailer.");
            resumeTime = null;
            Chunk currentChunk = SmartBuffer.currentChunk;
            if (currentChunk.isReady() && (!vfsManager.isEnabledClip(currentChunk.getClipId()))) {
                File nextClip = new File(DiscEnvironment.dtPath
                        + File.separator
                        + currentChunk.getFileName());
                if (nextClip.renameTo(new File(DiscEnvironment.dtPath
                        + File.separator
                        + currentChunk.getActiveFileName()))) {
                    if (vfsManager.enableClip(DiscEnvironment.dtPath
                            + File.separator
                            + currentChunk.getActiveFileName())) {
                        Log.logError(this, "--- onMediaEnd() renamed and enabled "
                                + currentChunk.getFileName());
                    }
                }
            }
            LanguageDefaults.buildSubtitleStream(this);
            startPlayback(null);
        } else {
            Log.logError(this, "**** End dynamic trailers.");
            super.onMediaEnded();
        }
        menuNavigator.setEnabled(true);
    }

    public synchronized void skipToPreviousTrailer() {
        menuNavigator.setEnabled(false);
        ((Clock) JmfPlaybackController.player).stop();
        JmfPlaybackController.waitForStateChange(JmfPlaybackController.player, Controller.Started);
        SmartBuffer.downloadGate.hold();
        SmartBuffer.downloadGate.lock();
        playbackStartedNotified = false;
        boolean clipFound = true;
        if (SmartBuffer.currentChunk != null) {
            TrailerService.trackActivity(SmartBuffer.currentChunk, this, "SkipPrev");
            if (SmartBuffer.currentChunk.getPlaylist().getPlaylistIndex() != 0) {
                Chunk chunkToDelete = SmartBuffer.currentChunk;
                do {
                    File file = new File(DiscEnvironment.dtPath
                            + File.separator
                            + chunkToDelete.getActiveFileName());
                    long t1 = 1000;
                    long t2 = System.currentTimeMillis();
                    while (true) {
                        if (vfsManager.disableClip(file.getAbsolutePath())) {
                            break;
                        } else {
                            if (System.currentTimeMillis() - t2 < t1) {
                            } else {
                                break;
                            }
                        }
                    }
                    if (vfsManager.isEnabledClip(chunkToDelete.getClipId())) {
                        Log.logError(this, "ERROR: failed to disable "
                                + file.getAbsolutePath());
                        clipFound = false;
                        break;
                    }
                    if (file.renameTo(new File(DiscEnvironment.dtPath
                            + File.separator
                            + chunkToDelete.getFileName()))) {
                    }
                    if (chunkToDelete.isLastInPlayItem()) {
                        // this is the last chunk in this play item so don't consider chunks from subsequent items
                        break;
                    }
                }
                while ((chunkToDelete = chunkToDelete.getNext()) != null);
            }
            // rewind pointer to first chunk of previous movie play item
            if (clipFound) {
                Chunk chunkToSelect = SmartBuffer.currentChunk.getPreviousTrailer();
                if (chunkToSelect == null) {
                    chunkToSelect = SmartBuffer.currentChunk.getPlaylist().getChunk(0);
                }
                SmartBuffer.currentChunk = chunkToSelect;
            } else {
                SmartBuffer.currentChunk = SmartBuffer.currentChunk.getPlaylist().getChunk(0);
            }
        }
        SmartBuffer.downloadGate.release();
        SmartBuffer.resumeDownload();
        Log.logError(this, "**** Skip to previous dynamic trailer.");
        resumeTime = null;
        Chunk currentChunk = SmartBuffer.currentChunk;
        if (currentChunk.isReady() && (!vfsManager.isEnabledClip(currentChunk.getClipId()))) {
            File nextClip = new File(DiscEnvironment.dtPath
                    + File.separator
                    + currentChunk.getFileName());
            if (nextClip.renameTo(new File(DiscEnvironment.dtPath
                    + File.separator
                    + currentChunk.getActiveFileName()))) {
                if (vfsManager.enableClip(DiscEnvironment.dtPath
                        + File.separator
                        + currentChunk.getActiveFileName())) {
                    Log.logError(this, "--- onMediaEnd() renamed and enabled "
                            + currentChunk.getFileName());
                }
            }
        }
        LanguageDefaults.buildSubtitleStream(this);
        startPlayback(null);
        menuNavigator.setEnabled(true);
    }

    public void receiveUOMaskedEvent(UOMaskedEvent event) {
        int mask = event.getUOMaskPosition();
        if (mask == 21) { // audio surfing
            Log.logError("", "UOMaskedEvent: audio surfing: current= ");
            surfAudio();
        } else if (mask == 27) { // subtitle surfing
            Log.logError("", "UOMaskedEvent: subtitle surfing: current= " + JmfPlaybackController.subtitlingControl.getCurrentStreamNumber()
                    + " " + ((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl).isSubtitlingOn());
            surfSubtitle();
            return;
        }
    }

    public void surfAudio() {
        LanguageStreamObject[] audioTracks = LanguageStreamFactory.getAudioStreams(getCurrentPlaylistId());
        if (audioTracks != null && audioTracks.length > 1) {
            int number = JmfPlaybackController.audioControl.getCurrentStreamNumber();
            Log.logError("", "UOMaskedEvent: audio surfing: current = " + number);
            LanguageStreamObject languageStream = LanguageStreamFactory.findAudioStream(getCurrentPlaylistId(), ++number);
            if (languageStream == null) {
                number = 1;
                languageStream = LanguageStreamFactory.findAudioStream(getCurrentPlaylistId(), 1);
            }
            try {
                JmfPlaybackController.audioControl.selectStreamNumber(number);
                Log.logError(this, "audio stream set to " + number);
            } catch (Exception e) {
                Log.logError(this, "invalid audio stream id " + number);
            }
            if (dynamicTrailerController != null) {
                dynamicTrailerController.scheduleAudioSubtitleConfirmation(languageStream.getLanguage(), null, this);
            }
        }
    }

    public void surfSubtitle() {
        LanguageStreamObject[] subtitleStreams = LanguageStreamFactory.getSubtitleStreams(getCurrentPlaylistId());
        if (subtitleStreams != null && subtitleStreams.length > 0) {
            int number = JmfPlaybackController.subtitlingControl.getCurrentStreamNumber();
            boolean isOn = ((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl).isSubtitlingOn();
            LanguageStreamObject languageStream = null;
            if (!isOn) {
                languageStream = LanguageStreamFactory.findSubtitleStream(getCurrentPlaylistId(), number);
            } else {
                languageStream = LanguageStreamFactory.findSubtitleStream(getCurrentPlaylistId(), ++number);
            }
            if (languageStream == null) {
                // turn off
                number = 1;
                languageStream = LanguageStreamFactory.findSubtitleStream(getCurrentPlaylistId(), 1);
                if (languageStream != null) {
                    languageStream.setOn(false);
                }
            } else {
                // turn on
                languageStream.setOn(true);
            }
            try {
                JmfPlaybackController.subtitlingControl.selectStreamNumber(number);
                if (!menuNavigator.isOpen()) {
                    ((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl).setSubtitling(languageStream.isOn());
                    Log.logError(this, "subtitle stream set to " + number + ", " + (languageStream.isOn() ? "on" : "off"));
                }
            } catch (Exception e) {
                Log.logError(this, "invalid subtitle stream id " + number);
            }
            if (dynamicTrailerController != null && languageStream != null) {
                if (languageStream.isOn()) {
                    dynamicTrailerController.scheduleAudioSubtitleConfirmation(null, languageStream.getLanguage(), this);
                } else {
                    dynamicTrailerController.scheduleAudioSubtitleConfirmation(null, "", this);
                }
            }
        }
    }

    /**
     * Intercept playback events from the player.
     */
    public void controllerUpdate(ControllerEvent event) {

        // Ignore events once this state is no longer current or the buffer is in state 10.
        BdjStateManager manager = BdjStateManager.getInstance();
        if (!(manager.getCurrentState() instanceof DTPlaybackState)) {
            return;
        }
        if (SmartBuffer.getState() == 10) {
            return;
        }

        if (event instanceof DataStarvedEvent) {
            Time starvedTime = ((DataStarvedEvent) event).getMediaTime();
            SmartBuffer.downloadGate.hold();
            Chunk currentChunk = SmartBuffer.currentChunk;
            Chunk nextChunk = null;
            if ((currentChunk != null) && (!currentChunk.isLastInPlayItem())) {
                // only consider next chunk of the current play item
                nextChunk = currentChunk.getNext();
            }
            if (starvedTime.getNanoseconds() > 0
                            && nextChunk != null) {
                resumeTime = starvedTime;
            }
            String currentChunkName = currentChunk != null ? currentChunk.getFileName() : "";
            Log.logError(this, "DataStarvedEvent at: " + starvedTime.getNanoseconds()
                            + ", current chunk: " + currentChunkName
                            + ", next chunk: " + (nextChunk != null ? nextChunk.getFileName() : "null"));

            if (currentChunk == null) {
                Log.logError(this, "- - - DataStarvedEvent and playback pointer is null");
                BdjStateManager.getInstance().goToNextState();
            } else if (starvedTime.getNanoseconds() >= currentChunk.getPlaylist().getRuntime()) {
                Log.logError(this, "- - - DataStarvedEvent starvedTime passed playlist runtime ("
                                + currentChunk.getPlaylist().getRuntime() + ")");
                onMediaEnded();
            } else if (starvedTime.getNanoseconds() == 0) {
                // starved at beginning; start again
                Log.logError(this, "- - - DataStarvedEvent at time zero. start again");
                startPlayback(null);
            } else if (nextChunk != null) {
                SmartBuffer.downloadGate.hold();
                SmartBuffer.downloadGate.lock();
                SmartBuffer.currentChunk = nextChunk;
                Log.logError(this, "- - - pointer moved to "
                                + (SmartBuffer.currentChunk != null ? SmartBuffer.currentChunk.getFileName() : ""));
                SmartBuffer.downloadGate.release();
                restartOnStop = false;
                // go back to the previous state to play the next chunk
                BdjStateManager.getInstance().transitionTo(getPrevState().getId(), null);
            } else {
                Log.logError(this, "- - - DataStarvedEvent and next chunk is null. END");
                onMediaEnded();
            }
        } else if (event instanceof StopAtTimeEvent) {
            String currentChunkName = SmartBuffer.currentChunk != null ? SmartBuffer.currentChunk.getFileName() : "";
            Log.logError(this, "StopAtTimeEvent at: "
                            + ((StopAtTimeEvent) event).getMediaTime().getNanoseconds()
                            + ", current chunk: " + currentChunkName);
            onMediaEnded();
        }
        super.controllerUpdate(event);
    }

    public void onMediaStarted() {
        Log.logError(this, id + " - start of stream");
        restartOnStop = true;
        super.onMediaStarted();
    }

    public void onMediaEnded() {
        Log.logError(this, id + " - end of stream");
        menuNavigator.setEnabled(false);
        SmartBuffer.downloadGate.hold();
        SmartBuffer.downloadGate.lock();
        mediaEnded = true;
        playbackStartedNotified = false;
        Chunk chunkToDelete = null;
        boolean clipFound = false;
        if (SmartBuffer.currentChunk != null) {
            ((Clock) JmfPlaybackController.player).stop();
            chunkToDelete = SmartBuffer.currentChunk;
            File file = new File(DiscEnvironment.dtPath
                            + File.separator
                            + chunkToDelete.getActiveFileName());
            if (vfsManager.disableClip(file.getAbsolutePath())) {
                if (chunkToDelete.getIndex() == 0) {
                    // first clip of a play item -- just rename
                    if (file.renameTo(new File(DiscEnvironment.dtPath
                                    + File.separator
                                    + chunkToDelete.getFileName()))) {
                    }
                } else {
                    // adds-on -- then just delete it
                    try {
                        if (FileUtil.isReadable(file.getAbsolutePath())) {
                            long length = file.length();
                            if (file.delete()) {
                                Log.logError("", "--- onMediaEnd deleted " + chunkToDelete.getFileName());
                                chunkToDelete.markDeleted();
                                SmartBuffer.addOutstandingBytes(length);
                            } else {
                                Log.logError(this, "ERROR: failed to delete "
                                                + file.getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        Log.logError(this, "ERROR: Exception while deleting "
                                        + file.getAbsolutePath() + ": " + e.getMessage());
                    }
                }
            } else {
                Log.logError(this, "ERROR: failed to disable "
                                + file.getAbsolutePath());
            }
            if ((SmartBuffer.currentChunk = SmartBuffer.currentChunk.getNext()) != null) {
                clipFound = true;
            }
        }
        SmartBuffer.downloadGate.release();
        if (clipFound) {
            Log.logError(this, "**** Advance to next dynamic trailer.");
            resumeTime = null;
            Chunk currentChunk = SmartBuffer.currentChunk;
            if (currentChunk.isReady() && (!vfsManager.isEnabledClip(currentChunk.getClipId()))) {
                File nextClip = new File(DiscEnvironment.dtPath
                                + File.separator
                                + currentChunk.getFileName());
                if (nextClip.renameTo(new File(DiscEnvironment.dtPath
                                + File.separator
                                + currentChunk.getActiveFileName()))) {
                    if (vfsManager.enableClip(DiscEnvironment.dtPath
                                    + File.separator
                                    + currentChunk.getActiveFileName())) {
                        Log.logError(this, "--- onMediaEnd() renamed and enabled "
                                        + currentChunk.getFileName());
                    }
                }
            }
            LanguageDefaults.buildSubtitleStream(this);
            if (chunkToDelete != null) {
                TrailerService.trackActivity(chunkToDelete, this, "PlaybackCompleted");
            }
            startPlayback(null);
        } else {
            Log.logError(this, "**** End dynamic trailers.");
            super.onMediaEnded();
            if (chunkToDelete != null) {
                TrailerService.trackActivity(chunkToDelete, this, "PlaybackCompleted");
            }
        }
        menuNavigator.setEnabled(true);
    }

    /**
     * Handle PlayItem media time rollover event.
     */
    public void playItemReached(PlaybackPlayItemEvent event) {

        // Be sure to double check at the beginning that we are (still) on the real video stage
        BdjStateManager manager = BdjStateManager.getInstance();
        if (!(manager.getCurrentState() instanceof DTPlaybackState)) {
            return;
        }
        if (SmartBuffer.getState() == 10) {
            return;
        }

        int playit = event.getPlayItem();
        Log.logError(this, "playItemReached: " + playit);
        SmartBuffer.downloadGate.hold();
        SmartBuffer.downloadGate.lock();
        Chunk chunkToDelete = null;
        Chunk chunkToEnable = null;

        // Only disable, rename and delete while the player is started
        if (((Controller) JmfPlaybackController.player).getState() == Controller.Started) {
            if (SmartBuffer.currentChunk != null) {
                if (SmartBuffer.currentChunk.getIndex() == playit) {
                    // the chunk just played
                    chunkToDelete = SmartBuffer.currentChunk.getPrevious();
                    chunkToEnable = SmartBuffer.currentChunk;
                } else {
                    // Find the matching chunk for the item ahead by int index
                    int numberOfIndices = SmartBuffer.currentChunk.getPlaylist().getChunkCount();
                    if (playit < numberOfIndices) {
                        chunkToEnable = SmartBuffer.currentChunk.getPlaylist().getChunk(playit);
                    } else {
                        // clamp to the last chunk
                        chunkToEnable = SmartBuffer.currentChunk.getPlaylist().getChunk((numberOfIndices - 1));
                    }
                    SmartBuffer.currentChunk = chunkToEnable;
                    if (SmartBuffer.currentChunk != null) {
                        // the chunk just played
                        chunkToDelete = SmartBuffer.currentChunk.getPrevious();
                    }
                }
                if ((chunkToDelete != null) && (chunkToDelete.isLastInPlayItem())) {
                    // don't disable the last chunk of a play item
                    chunkToDelete = null;
                }
                Log.logError(this, "- - - pointer moved to "
                                + (chunkToEnable != null ? chunkToEnable.getFileName() : ""));
            }
            if (chunkToDelete != null) {
                // disable the chunk that has just been played
                File file = new File(DiscEnvironment.dtPath
                                + File.separator
                                + chunkToDelete.getActiveFileName());
                if (vfsManager.disableClip(file.getAbsolutePath())) {
                    if (chunkToDelete.getIndex() == 0) {
                        // first clip of a play item -- just rename
                        if (file.renameTo(new File(DiscEnvironment.dtPath
                                        + File.separator
                                        + chunkToDelete.getFileName()))) {
                        }
                    } else {
                        // adds on -- then delete; it has been disabled.
                        try {
                            long length = file.length();
                            if (file.delete()) {
                                Log.logError("", "--- playItemReached(" + playit + ") deleted " + chunkToDelete.getFileName());
                                chunkToDelete.markDeleted();
                                SmartBuffer.addOutstandingBytes(length);
                            } else {
                                Log.logError(this, "ERROR: playItemReached(" + playit + ") failed to delete "
                                                + file.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            Log.logError(this, "ERROR: Exception while deleting "
                                            + file.getAbsolutePath() + ": " + e.getMessage());
                        }
                    }
                } else {
                    Log.logError(this, "ERROR: playItemReached(" + playit + ") failed to disable "
                                    + file.getAbsolutePath());
                }
            }
        }
        SmartBuffer.downloadGate.release();

        // Enable the current and following chunks, but for this play item only
        Chunk nextChunk = chunkToEnable;
        File nextChunkFile;
        File enabledNextChunkFile;
        while ((((Controller) JmfPlaybackController.player).getState() == Controller.Started)
                        && ((nextChunk != null))) {
            nextChunkFile = new File(DiscEnvironment.dtPath
                            + File.separator
                            + nextChunk.getFileName());
            enabledNextChunkFile = new File(DiscEnvironment.dtPath
                            + File.separator
                            + nextChunk.getActiveFileName());
            if (nextChunk.isReady() && (!vfsManager.isEnabledClip(nextChunk.getClipId()))) {
                if (nextChunkFile.renameTo(enabledNextChunkFile)) {
                    if (vfsManager.enableClip(DiscEnvironment.dtPath
                                    + File.separator
                                    + nextChunk.getActiveFileName())) {
                        Log.logError(this, "--- playItemReached(" + playit + ") renamed and enabled "
                                        + nextChunk.getFileName());
                    }
                }
            }

            if (nextChunk.isLastInPlayItem()) {
                // this is the last chunk in this play item so don't enable subsequent items
                break;
            }

            nextChunk = nextChunk.getNext();
        }

        super.playItemReached(event);
    }

}
