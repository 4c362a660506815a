package com.wb.bdj.feature;

import static com.wb.bdj.DiscRun.*;

import org.junit.Test;

/**
 * Plays from the menu and expects the intro, then the feature, then a return to the main menu when
 * the feature ends.
 */
public class PlayToTheEndTest {

    @Test
    public void playPlaysTheIntroThenTheFeatureAndItsEndReturnsToTheMainMenu() throws Exception {
        start("end", null, null);
        waitFor("blackTitle", 20);
        press(ENTER);
        waitFor("intro", 5);
        waitFor("feature", 5);
        waitFor("blackTitle", 15);
    }
}
