package com.wb.bdj.language;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import com.wb.bdj.controller.foundation.JmfPlaybackController;

import org.junit.Test;

/**
 * Picks the commentary from the feature's popup and checks that audio stream 3 is selected. A
 * second popup pick turns on the fact track, and subtitle stream 4 must follow.
 */
public class CommentaryTest {

    @Test
    public void commentaryPlaysItsAudioAndTheFactTrackItsSubtitles() throws Exception {
        start("commentary", null, null);
        waitFor("blackTitle", 20);
        press(ENTER);
        waitFor("feature", 10);
        // Once in the feature, POPUP opens the menu and this key path reaches the commentary
        // choice.
        press(POPUP, RIGHT, RIGHT, ENTER, UP, UP, RIGHT, ENTER);
        assertEquals(3, JmfPlaybackController.audioControl.getCurrentStreamNumber());
        press(POPUP, DOWN, ENTER);
        assertEquals(4, JmfPlaybackController.subtitlingControl.getCurrentStreamNumber());
    }
}
