package com.wb.bdj.feature;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bluray.system.RegisterAccess;
import org.junit.Test;

/**
 * Picks chapter 3 from scene selection and checks that the feature starts there. PSR 5 must read 3
 * and the media time must be at least 8000 ms.
 */
public class ChapterJumpTest {

    @Test
    public void sceneSelectionStartsTheFeatureAtTheChapter() throws Exception {
        start("chapter", null, null);
        waitFor("blackTitle", 20);
        press(RIGHT, ENTER, DOWN, DOWN, ENTER);
        waitFor("feature", 5);
        assertEquals(3, RegisterAccess.getInstance().getPSR(5));
        assertTrue(mediaMillis() >= 8000);
    }
}
