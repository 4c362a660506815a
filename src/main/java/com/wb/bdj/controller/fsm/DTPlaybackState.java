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
        SmartBuffer.downloadGate.await();
        Chunk currentChunk = SmartBuffer.currentChunk;
        if (currentChunk != null) {
            // main playlist
            LanguageStreamFactory.clearPlaylist(getCurrentPlaylistId());
            // audio tracks
            String[] languages = currentChunk.getTrailer().getAudioLangs();
            for (int i = 0; (languages != null) && (i < languages.length); i++) {
                if (!"und".equalsIgnoreCase(languages[i])) {
                    LanguageStreamFactory.addStream(new LanguageStreamObject(
                                    getCurrentPlaylistId(), 1, (i + 1), languages[i], null, false));
                }
            }
            // subtitle tracks
            languages = currentChunk.getTrailer().getSubtitleLangs();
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
                            || (!ctrmController.ctrmMenu_720p.isVisible())) {
                // leave the state unless the CTRM menu is showing
                BdjStateManager.getInstance().goToNextState();
            }
            return;
        }

        super.startPlayback(request);

        if (isSkippable()) {
            return;
        }
        SmartBuffer.downloadGate.await();
        SmartBuffer.downloadGate.arm();
        restartOnStop = true;
        Chunk currentChunk = SmartBuffer.currentChunk;
        if (currentChunk != null) {
            if (!currentChunk.isDownloadCompleted()) {
                // Not ready to play.
                SmartBuffer.downloadGate.release();
                return;
            }
            if (!playbackStartedNotified) {
                if ((currentChunk.getChunkNumber() == 0) && (resumeTime == null)) {
                    // dynamic trailer playback started from very first chunk (index 0)
                    TrailerService.trackActivity(currentChunk, this, "PlaybackStarted");
                    playbackStartedNotified = true;
                }
            }
            if (!vfsManager.isEnabledClip(currentChunk.getChunkId())) {
                // rename current chunk for playback
                File currentChunkFile = new File(DiscEnvironment.dtPath
                                + File.separator
                                + currentChunk.getNonPlaybackFilename());
                File activeChunkFile = new File(DiscEnvironment.dtPath
                                + File.separator
                                + currentChunk.getM2tFileName());
                if (currentChunkFile.renameTo(activeChunkFile)) {
                    if (vfsManager.enableClip(DiscEnvironment.dtPath
                                    + File.separator
                                    + currentChunk.getM2tFileName())) {
                        Log.logError(this, "--- start() renamed and enabled "
                                        + currentChunk.getNonPlaybackFilename());
                        if (resumeTime != null) {
                            JmfPlaybackController.player.setMediaTime(resumeTime);
                            resumeTime = null;
                        }
                        try {
                            JmfPlaybackController.player.setStopTime(new Time(currentChunk.getTrailer().getRuntime()));
                        } catch (StopTimeSetError e) {
                        }
                        JmfPlaybackController.player.start();
                        JmfPlaybackController.player.setRate(1);
                    }
                }
            } else {
                Log.logError(this, "--- start() already enabled "
                                + currentChunk.getNonPlaybackFilename());
                if (resumeTime != null) {
                    JmfPlaybackController.player.setMediaTime(resumeTime);
                    resumeTime = null;
                }
                try {
                    JmfPlaybackController.player.setStopTime(new Time(currentChunk.getTrailer().getRuntime()));
                } catch (StopTimeSetError e) {
                }
                JmfPlaybackController.player.start();
                JmfPlaybackController.player.setRate(1);
            }
            SmartBuffer.downloadGate.release();
            // Also enable & rename all play item subsequent chunks
            Chunk chunkToEnable = currentChunk;
            File nextChunkFile;
            File enabledNextChunkFile;
            while ((chunkToEnable = chunkToEnable.getNextChunk()) != null) {
                nextChunkFile = new File(DiscEnvironment.dtPath
                                + File.separator
                                + chunkToEnable.getNonPlaybackFilename());
                enabledNextChunkFile = new File(DiscEnvironment.dtPath
                                + File.separator
                                + chunkToEnable.getM2tFileName());

                if (chunkToEnable.isDownloadCompleted() && !vfsManager.isEnabledClip(chunkToEnable.getChunkId())) {
                    if (nextChunkFile.renameTo(enabledNextChunkFile)) {
                        if (vfsManager.enableClip(DiscEnvironment.dtPath
                                        + File.separator
                                        + chunkToEnable.getM2tFileName())) {
                            Log.logError(this, "--- start() renamed and enabled "
                                            + chunkToEnable.getNonPlaybackFilename());
                        }
                    }
                }

                if (chunkToEnable.isLast()) {
                    // this is the last chunk in this play item so don't enable subsequent items
                    break;
                }
            }
            // delete the files of earlier chunks, skipping the immediately preceding one
            Chunk chunkToDelete = currentChunk.getPreviousTrailerFirstChunk();
            while ((chunkToDelete != null) && (chunkToDelete = chunkToDelete.getPreviousTrailerFirstChunk()) != null) {
                File file = new File(DiscEnvironment.dtPath
                                + File.separator
                                + chunkToDelete.getNonPlaybackFilename());
                try {
                    if (FileUtil.isReadable(file.getAbsolutePath())) {
                        long length = file.length();
                        if (file.delete()) {
                            Log.logError("", "--- start() deleted " + chunkToDelete.getNonPlaybackFilename());
                            chunkToDelete.resetStatus();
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
        menuNavigator.setKeysEnabled(false);
        JmfPlaybackController.player.stop();
        JmfPlaybackController.waitForStateChange(JmfPlaybackController.player, Controller.Started);
        SmartBuffer.downloadGate.await();
        SmartBuffer.downloadGate.arm();
        playbackStartedNotified = false;
        boolean clipFound = false;
        if (SmartBuffer.currentChunk != null) {
            TrailerService.trackActivity(SmartBuffer.currentChunk, this, "SkipNext");
            Chunk chunkToDelete = SmartBuffer.currentChunk;
            do {
                File file = new File(DiscEnvironment.dtPath
                        + File.separator
                        + chunkToDelete.getM2tFileName());
                long timeoutMs = 1000;
                long startTime = System.currentTimeMillis();
                while (true) {
                    if (vfsManager.disableClip(file.getAbsolutePath())) {
                        break;
                    } else {
                        if (System.currentTimeMillis() - startTime < timeoutMs) {
                        } else {
                            break;
                        }
                    }
                }
                if (vfsManager.isEnabledClip(chunkToDelete.getChunkId())) {
                    Log.logError(this, "ERROR: failed to disable "
                            + file.getAbsolutePath());
                    SmartBuffer.currentChunk = null;
                    break;
                }
                if (chunkToDelete.getChunkNumber() == 0) {
                    // first chunk of a play item -- just rename
                    if (file.renameTo(new File(DiscEnvironment.dtPath
                            + File.separator
                            + chunkToDelete.getNonPlaybackFilename()))) {
                    }
                } else {
                    // adds-on -- then just delete
                    try {
                        if (FileUtil.isReadable(file.getAbsolutePath())) {
                            long length = file.length();
                            if (file.delete()) {
                                Log.logError("", "- - - handleTrackNextKey deleted " + chunkToDelete.getNonPlaybackFilename());
                                chunkToDelete.resetStatus();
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
                if (chunkToDelete.isLast()) {
                    // this is the last chunk in this play item so don't consider chunks from subsequent items
                    break;
                }
            }
            while ((chunkToDelete = chunkToDelete.getNextChunk()) != null);
            if ((SmartBuffer.currentChunk != null) && ((SmartBuffer.currentChunk = SmartBuffer.currentChunk.getNextTrailerFirstChunk()) != null)) {
                clipFound = true;
            }
        }
        SmartBuffer.downloadGate.release();
        if (clipFound) {
            Log.logError(this, "**** Advance to next dynamic trailer.");
            resumeTime = null;
            Chunk currentChunk = SmartBuffer.currentChunk;
            if (currentChunk.isDownloadCompleted() && (!vfsManager.isEnabledClip(currentChunk.getChunkId()))) {
                File nextClip = new File(DiscEnvironment.dtPath
                        + File.separator
                        + currentChunk.getNonPlaybackFilename());
                if (nextClip.renameTo(new File(DiscEnvironment.dtPath
                        + File.separator
                        + currentChunk.getM2tFileName()))) {
                    if (vfsManager.enableClip(DiscEnvironment.dtPath
                            + File.separator
                            + currentChunk.getM2tFileName())) {
                        Log.logError(this, "--- onMediaEnd() renamed and enabled "
                                + currentChunk.getNonPlaybackFilename());
                    }
                }
            }
            LanguageDefaults.buildSubtitleStream(this);
            startPlayback(null);
        } else {
            Log.logError(this, "**** End dynamic trailers.");
            super.onMediaEnded();
        }
        menuNavigator.setKeysEnabled(true);
    }

    public synchronized void skipToPreviousTrailer() {
        menuNavigator.setKeysEnabled(false);
        JmfPlaybackController.player.stop();
        JmfPlaybackController.waitForStateChange(JmfPlaybackController.player, Controller.Started);
        SmartBuffer.downloadGate.await();
        SmartBuffer.downloadGate.arm();
        playbackStartedNotified = false;
        boolean clipFound = true;
        if (SmartBuffer.currentChunk != null) {
            TrailerService.trackActivity(SmartBuffer.currentChunk, this, "SkipPrev");
            if (SmartBuffer.currentChunk.getTrailer().getIndex() != 0) {
                Chunk chunkToDelete = SmartBuffer.currentChunk;
                do {
                    File file = new File(DiscEnvironment.dtPath
                            + File.separator
                            + chunkToDelete.getM2tFileName());
                    long timeoutMs = 1000;
                    long startTime = System.currentTimeMillis();
                    while (true) {
                        if (vfsManager.disableClip(file.getAbsolutePath())) {
                            break;
                        } else {
                            if (System.currentTimeMillis() - startTime < timeoutMs) {
                            } else {
                                break;
                            }
                        }
                    }
                    if (vfsManager.isEnabledClip(chunkToDelete.getChunkId())) {
                        Log.logError(this, "ERROR: failed to disable "
                                + file.getAbsolutePath());
                        clipFound = false;
                        break;
                    }
                    if (file.renameTo(new File(DiscEnvironment.dtPath
                            + File.separator
                            + chunkToDelete.getNonPlaybackFilename()))) {
                    }
                    if (chunkToDelete.isLast()) {
                        // this is the last chunk in this play item so don't consider chunks from subsequent items
                        break;
                    }
                }
                while ((chunkToDelete = chunkToDelete.getNextChunk()) != null);
            }
            // rewind pointer to first chunk of previous movie play item
            if (clipFound) {
                Chunk chunkToSelect = SmartBuffer.currentChunk.getPreviousTrailerFirstChunk();
                if (chunkToSelect == null) {
                    chunkToSelect = SmartBuffer.currentChunk.getTrailer().getChunk(0);
                }
                SmartBuffer.currentChunk = chunkToSelect;
            } else {
                SmartBuffer.currentChunk = SmartBuffer.currentChunk.getTrailer().getChunk(0);
            }
        }
        SmartBuffer.downloadGate.release();
        SmartBuffer.resumeDownload();
        Log.logError(this, "**** Skip to previous dynamic trailer.");
        resumeTime = null;
        Chunk currentChunk = SmartBuffer.currentChunk;
        if (currentChunk != null && currentChunk.isDownloadCompleted() && (!vfsManager.isEnabledClip(currentChunk.getChunkId()))) {
            File nextClip = new File(DiscEnvironment.dtPath
                    + File.separator
                    + currentChunk.getNonPlaybackFilename());
            if (nextClip.renameTo(new File(DiscEnvironment.dtPath
                    + File.separator
                    + currentChunk.getM2tFileName()))) {
                if (vfsManager.enableClip(DiscEnvironment.dtPath
                        + File.separator
                        + currentChunk.getM2tFileName())) {
                    Log.logError(this, "--- onMediaEnd() renamed and enabled "
                            + currentChunk.getNonPlaybackFilename());
                }
            }
        }
        LanguageDefaults.buildSubtitleStream(this);
        startPlayback(null);
        menuNavigator.setKeysEnabled(true);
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
            if (dynamicTrailerController != null && languageStream != null) {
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
                if (!menuNavigator.getMenuActive()) {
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
            SmartBuffer.downloadGate.await();
            Chunk currentChunk = SmartBuffer.currentChunk;
            Chunk nextChunk = null;
            if ((currentChunk != null) && (!currentChunk.isLast())) {
                // only consider next chunk of the current play item
                nextChunk = currentChunk.getNextChunk();
            }
            if (starvedTime.getNanoseconds() > 0
                            && nextChunk != null) {
                resumeTime = starvedTime;
            }
            String currentChunkName = currentChunk != null ? currentChunk.getNonPlaybackFilename() : "";
            Log.logError(this, "DataStarvedEvent at: " + starvedTime.getNanoseconds()
                            + ", current chunk: " + currentChunkName
                            + ", next chunk: " + (nextChunk != null ? nextChunk.getNonPlaybackFilename() : "null"));

            if (currentChunk == null) {
                Log.logError(this, "- - - DataStarvedEvent and playback pointer is null");
                BdjStateManager.getInstance().goToNextState();
            } else if (starvedTime.getNanoseconds() >= currentChunk.getTrailer().getRuntime()) {
                Log.logError(this, "- - - DataStarvedEvent starvedTime passed playlist runtime ("
                                + currentChunk.getTrailer().getRuntime() + ")");
                onMediaEnded();
            } else if (starvedTime.getNanoseconds() == 0) {
                // starved at beginning; start again
                Log.logError(this, "- - - DataStarvedEvent at time zero. start again");
                startPlayback(null);
            } else if (nextChunk != null) {
                SmartBuffer.downloadGate.await();
                SmartBuffer.downloadGate.arm();
                SmartBuffer.currentChunk = nextChunk;
                Log.logError(this, "- - - pointer moved to "
                                + (SmartBuffer.currentChunk != null ? SmartBuffer.currentChunk.getNonPlaybackFilename() : ""));
                SmartBuffer.downloadGate.release();
                restartOnStop = false;
                // go back to the previous state to play the next chunk
                BdjStateManager.getInstance().transitionTo(getPrevState().getId(), null);
            } else {
                Log.logError(this, "- - - DataStarvedEvent and next chunk is null. END");
                onMediaEnded();
            }
        } else if (event instanceof StopAtTimeEvent) {
            String currentChunkName = SmartBuffer.currentChunk != null ? SmartBuffer.currentChunk.getNonPlaybackFilename() : "";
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
        menuNavigator.setKeysEnabled(false);
        SmartBuffer.downloadGate.await();
        SmartBuffer.downloadGate.arm();
        mediaEnded = true;
        playbackStartedNotified = false;
        Chunk chunkToDelete = null;
        boolean clipFound = false;
        if (SmartBuffer.currentChunk != null) {
            JmfPlaybackController.player.stop();
            chunkToDelete = SmartBuffer.currentChunk;
            File file = new File(DiscEnvironment.dtPath
                            + File.separator
                            + chunkToDelete.getM2tFileName());
            if (vfsManager.disableClip(file.getAbsolutePath())) {
                if (chunkToDelete.getChunkNumber() == 0) {
                    // first clip of a play item -- just rename
                    if (file.renameTo(new File(DiscEnvironment.dtPath
                                    + File.separator
                                    + chunkToDelete.getNonPlaybackFilename()))) {
                    }
                } else {
                    // adds-on -- then just delete it
                    try {
                        if (FileUtil.isReadable(file.getAbsolutePath())) {
                            long length = file.length();
                            if (file.delete()) {
                                Log.logError("", "--- onMediaEnd deleted " + chunkToDelete.getNonPlaybackFilename());
                                chunkToDelete.resetStatus();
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
            if ((SmartBuffer.currentChunk = SmartBuffer.currentChunk.getNextChunk()) != null) {
                clipFound = true;
            }
        }
        SmartBuffer.downloadGate.release();
        if (clipFound) {
            Log.logError(this, "**** Advance to next dynamic trailer.");
            resumeTime = null;
            Chunk currentChunk = SmartBuffer.currentChunk;
            if (currentChunk.isDownloadCompleted() && (!vfsManager.isEnabledClip(currentChunk.getChunkId()))) {
                File nextClip = new File(DiscEnvironment.dtPath
                                + File.separator
                                + currentChunk.getNonPlaybackFilename());
                if (nextClip.renameTo(new File(DiscEnvironment.dtPath
                                + File.separator
                                + currentChunk.getM2tFileName()))) {
                    if (vfsManager.enableClip(DiscEnvironment.dtPath
                                    + File.separator
                                    + currentChunk.getM2tFileName())) {
                        Log.logError(this, "--- onMediaEnd() renamed and enabled "
                                        + currentChunk.getNonPlaybackFilename());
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
        menuNavigator.setKeysEnabled(true);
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
        SmartBuffer.downloadGate.await();
        SmartBuffer.downloadGate.arm();
        Chunk chunkToDelete = null;
        Chunk chunkToEnable = null;

        // Only disable, rename and delete while the player is started
        if (JmfPlaybackController.player.getState() == Controller.Started) {
            if (SmartBuffer.currentChunk != null) {
                if (SmartBuffer.currentChunk.getChunkNumber() == playit) {
                    // the chunk just played
                    chunkToDelete = SmartBuffer.currentChunk.getPreviousChunk();
                    chunkToEnable = SmartBuffer.currentChunk;
                } else {
                    // Find the matching chunk for the item ahead by int index
                    int numberOfIndices = SmartBuffer.currentChunk.getTrailer().getNumChunks();
                    if (playit < numberOfIndices) {
                        chunkToEnable = SmartBuffer.currentChunk.getTrailer().getChunk(playit);
                    } else {
                        // clamp to the last chunk
                        chunkToEnable = SmartBuffer.currentChunk.getTrailer().getChunk((numberOfIndices - 1));
                    }
                    SmartBuffer.currentChunk = chunkToEnable;
                    if (SmartBuffer.currentChunk != null) {
                        // the chunk just played
                        chunkToDelete = SmartBuffer.currentChunk.getPreviousChunk();
                    }
                }
                if ((chunkToDelete != null) && (chunkToDelete.isLast())) {
                    // don't disable the last chunk of a play item
                    chunkToDelete = null;
                }
                Log.logError(this, "- - - pointer moved to "
                                + (chunkToEnable != null ? chunkToEnable.getNonPlaybackFilename() : ""));
            }
            if (chunkToDelete != null) {
                // disable the chunk that has just been played
                File file = new File(DiscEnvironment.dtPath
                                + File.separator
                                + chunkToDelete.getM2tFileName());
                if (vfsManager.disableClip(file.getAbsolutePath())) {
                    if (chunkToDelete.getChunkNumber() == 0) {
                        // first clip of a play item -- just rename
                        if (file.renameTo(new File(DiscEnvironment.dtPath
                                        + File.separator
                                        + chunkToDelete.getNonPlaybackFilename()))) {
                        }
                    } else {
                        // adds on -- then delete; it has been disabled.
                        try {
                            long length = file.length();
                            if (file.delete()) {
                                Log.logError("", "--- playItemReached(" + playit + ") deleted " + chunkToDelete.getNonPlaybackFilename());
                                chunkToDelete.resetStatus();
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
        while ((JmfPlaybackController.player.getState() == Controller.Started)
                        && ((nextChunk != null))) {
            nextChunkFile = new File(DiscEnvironment.dtPath
                            + File.separator
                            + nextChunk.getNonPlaybackFilename());
            enabledNextChunkFile = new File(DiscEnvironment.dtPath
                            + File.separator
                            + nextChunk.getM2tFileName());
            if (nextChunk.isDownloadCompleted() && (!vfsManager.isEnabledClip(nextChunk.getChunkId()))) {
                if (nextChunkFile.renameTo(enabledNextChunkFile)) {
                    if (vfsManager.enableClip(DiscEnvironment.dtPath
                                    + File.separator
                                    + nextChunk.getM2tFileName())) {
                        Log.logError(this, "--- playItemReached(" + playit + ") renamed and enabled "
                                        + nextChunk.getNonPlaybackFilename());
                    }
                }
            }

            if (nextChunk.isLast()) {
                // this is the last chunk in this play item so don't enable subsequent items
                break;
            }

            nextChunk = nextChunk.getNextChunk();
        }

        super.playItemReached(event);
    }

}
