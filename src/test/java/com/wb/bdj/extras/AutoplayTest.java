package com.wb.bdj.extras;

import static com.wb.bdj.DiscRun.*;

import org.junit.Test;

/**
 * Plays the feature from scene selection, lets it end back in the menu, then waits for the first
 * extra to start unprompted.
 */
public class AutoplayTest {

    @Test
    public void afterTheFeatureHasEndedTwoIdleMinutesPlayTheFirstExtra() throws Exception {
        start("autoplay", null, null);
        waitFor("blackTitle", 20);
        press(RIGHT, ENTER, DOWN, DOWN, ENTER);
        waitFor("feature", 5);
        waitFor("blackTitle", 10);
        // 125 covers the two idle minutes plus a few seconds of slack.
        waitFor("extra1", 125);
    }
}
