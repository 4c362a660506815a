package com.wb.bdj.menus;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import player.Launcher;

public class MenuSlideTest {

    /** The highest white row of the panel's border at x = 600, 0 while there is none. */
    static int top() {
        for (int y = 0; y < 1080; y++) {
            if (pixel(600, y) == 0xFFFFFFFF) {
                return y;
            }
        }
        return 0;
    }

    @Test
    public void aSubmenuSlidesOpenOnTheHighTier() throws Exception {
        start("slide", null, null);
        waitFor("blackTitle", 20);
        press(RIGHT, RIGHT);                        // AUDIO
        Launcher.press(ENTER);
        int lowest = 0;
        for (int i = 0; i < 150; i++) {
            lowest = Math.max(lowest, top());
            Thread.sleep(10);
        }
        assertTrue(lowest > 400);                   // on its way up from the buttons
        assertEquals(200, top());                   // and in place at the end
    }
}
