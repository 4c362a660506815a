package com.wb.bdj.language;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import com.wb.bdj.info.IntUtil;
import com.wb.bdj.controller.foundation.JmfPlaybackController;

import org.junit.Test;

/**
 * A player whose audio language is French opens on the pick page. After a choice there, GPR 3047
 * holds 2 and the feature starts with audio stream 2.
 */
public class PickPageTest {

    @Test
    public void aFrenchPlayerPicksTheFeatureAudioFirst() throws Exception {
        // Set before start so the disc reads the French language when it decides what to show
        // first.
        System.setProperty("player.audio", "fra");
        start("pick", null, null);
        waitFor("pickPage", 20);
        press(RIGHT, ENTER);
        waitFor("blackTitle", 5);
        assertEquals(2, IntUtil.getGPR(3047));
        press(ENTER);
        waitFor("feature", 10);
        assertEquals(2, JmfPlaybackController.audioControl.getCurrentStreamNumber());
    }
}
