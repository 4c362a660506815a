package com.wb.bdj.ime;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * With the overlays on, RIGHT from 2.5 s must jump to the next link mark and LEFT must jump back
 * before it.
 */
public class LinkMarksTest {

    @Test
    public void leftAndRightJumpBetweenLinkMarksWhileTheOverlaysAreOn() throws Exception {
        start("links", null, null);
        waitFor("blackTitle", 20);
        press(DOWN, DOWN, ENTER);
        waitFor("feature", 10);
        waitUntil(2500);
        press(RIGHT);                                   // link marks at 2 and 6 s
        assertTrue(mediaMillis() >= 6000);
        press(LEFT);
        // Any time below 6000 passes, so this accepts a return to the 2 s mark or to a point
        // earlier still.
        assertTrue(mediaMillis() < 6000);
    }
}
