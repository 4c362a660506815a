/*
 * Reaches trailer playback through the country pick. It then sends the audio, subtitle and track
 * keys and checks the audio control, the subtitling control and SmartBuffer's current chunk after
 * each key.
 */
package com.wb.bdj.trailers;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.network.SmartBuffer;

import org.davic.media.SubtitlingLanguageControl;
import org.junit.Test;

import player.media.content.bluray.Handler;

public class TrailerKeysTest {

    @Test
    public void audioSubtitlesAndTheTrackKeysDuringATrailer() throws Exception {
        startOnline("trailerkeys");
        waitFor("countryPick", 30);
        press(ENTER);
        waitFor("dtPlayback", 30);

        Handler.userOperation(21);                  // the audio key: the trailer's next audio, French
        assertEquals(2, JmfPlaybackController.audioControl.getCurrentStreamNumber());
        press(465);                                 // subtitles on
        assertTrue(((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl).isSubtitlingOn());

        press(425);                                 // next trailer
        // The next trailer starts at its first chunk: trailer index 1, chunk number 0.
        assertEquals(1, SmartBuffer.currentChunk.getTrailer().getIndex());
        assertEquals(0, SmartBuffer.currentChunk.getChunkNumber());
        press(424);                                 // back to the first
        assertEquals(0, SmartBuffer.currentChunk.getTrailer().getIndex());
        // Moving between trailers with the track keys never leaves the dtPlayback state.
        assertEquals("dtPlayback", state());
    }
}
