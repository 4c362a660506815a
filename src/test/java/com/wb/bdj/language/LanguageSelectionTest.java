package com.wb.bdj.language;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wb.bdj.controller.foundation.JmfPlaybackController;

import org.davic.media.SubtitlingLanguageControl;
import org.junit.Test;

/**
 * Chooses French audio and subtitles in the menu and plays the feature. Audio and subtitle streams
 * must both be 2 with subtitles on. The audio choice must remain 2 after a stop and replay.
 */
public class LanguageSelectionTest {

    @Test
    public void theAudioAndSubtitlesPickedInTheMenuPlayWithTheFeatureAndHoldAcrossAStop() throws Exception {
        start("language", null, null);
        waitFor("blackTitle", 20);
        press(RIGHT, RIGHT, ENTER);          // audio and subtitles; the focus is on subtitles off
        press(UP, ENTER, LEFT, ENTER);       // French subtitles, French audio
        press(DOWN, ENTER, LEFT, LEFT, ENTER);
        waitFor("feature", 10);
        assertEquals(2, JmfPlaybackController.audioControl.getCurrentStreamNumber());
        assertEquals(2, JmfPlaybackController.subtitlingControl.getCurrentStreamNumber());
        assertTrue(((SubtitlingLanguageControl) JmfPlaybackController.subtitlingControl).isSubtitlingOn());

        // Stop from the popup, which returns to the menu.
        press(POPUP, RIGHT, RIGHT, RIGHT, ENTER);
        waitFor("blackTitle", 5);
        // The same play path again, now reached from the menu's current focus.
        press(LEFT, LEFT, LEFT, ENTER);
        waitFor("feature", 5);
        assertEquals(2, JmfPlaybackController.audioControl.getCurrentStreamNumber());
    }
}
