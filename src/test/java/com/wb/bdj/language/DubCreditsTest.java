package com.wb.bdj.language;

import static com.wb.bdj.DiscRun.*;

import org.junit.Test;

/**
 * Sets French audio and starts the feature at chapter 3. The French ending must play the dub
 * credits state rather than going straight back.
 */
public class DubCreditsTest {

    @Test
    public void theFrenchFeatureEndsWithTheDubCredits() throws Exception {
        start("dub", null, null);
        waitFor("blackTitle", 20);
        press(RIGHT, RIGHT, ENTER, UP, UP, LEFT, DOWN, ENTER, DOWN, ENTER);   // French audio
        press(LEFT, ENTER, DOWN, DOWN, ENTER);                                // scenes, chapter 3
        waitFor("feature", 5);
        waitFor("dubCredits", 10);
    }
}
