package com.wb.bdj.feature;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import com.wb.bdj.controller.foundation.JmfPlaybackController;

import javax.media.Clock;

import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseInThePopupMenuStopsTheClockAndResumeStartsIt() throws Exception {
        start("pause", null, null);
        waitFor("blackTitle", 20);
        press(ENTER);
        waitFor("feature", 10);
        press(POPUP, ENTER);
        Clock clock = (Clock) JmfPlaybackController.player;
        assertEquals(0f, clock.getRate(), 0f);
        long paused = mediaMillis();
        Thread.sleep(1000);
        assertEquals(paused, mediaMillis());
        press(POPUP, POPUP, ENTER);
        assertEquals(1f, clock.getRate(), 0f);
    }
}
