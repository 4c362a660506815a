package com.wb.bdj.ime;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Turns the in-movie mode on and plays the feature. A focus point's clip is triggered by ENTER at
 * 7.7 s, and another plays by itself at 10.5 s. After each clip the feature must resume near the
 * point's time, and it finally returns to the menu.
 */
public class FocusPointTest {

    @Test
    public void enterOnAFocusPointOrItsTimePlaysItsClipAndTheFeatureGoesOnFromThePoint() throws Exception {
        start("focus", null, null);
        waitFor("blackTitle", 20);
        press(DOWN, DOWN, ENTER);
        waitFor("feature", 10);
        // ENTER at 7.7 s, within the point's window.
        waitUntil(7700);
        press(ENTER);
        waitFor("focusPoint", 3);
        waitFor("feature", 5);
        long resumed = mediaMillis();
        // Playback resumes between 7000 and 7800 ms, near the point itself rather than after the
        // clip's running time.
        assertTrue(String.valueOf(resumed), resumed >= 7000 && resumed < 7800);

        waitFor("focusPoint", 5);                       // the one at 10.5 s plays by itself, once
        waitFor("feature", 5);
        resumed = mediaMillis();
        assertTrue(String.valueOf(resumed), resumed >= 10500 && resumed < 11300);
        waitFor("blackTitle", 5);
    }
}
