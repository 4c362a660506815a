package com.wb.bdj.feature;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import com.wb.bdj.controller.foundation.JmfPlaybackController;

import javax.media.Clock;

import org.junit.Test;

/**
 * Pauses the feature from the popup menu and resumes it. The player's Clock rate must be 0 and
 * then 1, and the closed popup's timeline meter must stop at the paused time.
 */
public class PauseTest {

    @Test
    public void pauseInThePopupMenuStopsTheClockWhichTheTimelineShowsAndResumeStartsIt() throws Exception {
        start("pause", null, null);
        waitFor("blackTitle", 20);
        press(ENTER);
        waitFor("feature", 10);
        press(POPUP, ENTER);
        // The controller's player is also a Clock, which gives direct access to the rate.
        Clock clock = (Clock) JmfPlaybackController.player;
        assertEquals(0f, clock.getRate(), 0f);
        long paused = mediaMillis();
        press(POPUP);                                      // closed: the floating timeline shows where it stands
        Thread.sleep(1500);
        // Unchanged after 1.5 s, so the media time really stopped.
        assertEquals(paused, mediaMillis());
        // The meter begins at x 460 and spans 1000 pixels for a 12000 ms feature. A pause at 6000
        // ms puts its end at 960, so 955 must be the fill colour and 965 the track colour.
        int meterEnd = 460 + (int) (paused * 1000 / 12000);
        assertEquals(0xFFE6B414, pixel(meterEnd - 5, 1005));
        assertEquals(0xFF3C3C3C, pixel(meterEnd + 5, 1005));
        press(POPUP, ENTER);
        assertEquals(1f, clock.getRate(), 0f);
    }
}
