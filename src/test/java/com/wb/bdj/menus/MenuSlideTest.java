package com.wb.bdj.menus;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import player.Launcher;

public class MenuSlideTest {

    /** The highest white row of the panel's border at x = 600, 0 while there is none. */
    static int top() {
        return firstRow(600, 0, 1080, 0xFFFFFFFF);
    }

    @Test
    public void aSubmenuSlidesOpenAndClosedOnTheHighTier() throws Exception {
        start("slide", null, null);
        waitFor("blackTitle", 20);
        press(RIGHT, RIGHT);                        // AUDIO
        // Launcher.press here, so the loop below can sample the panel while it opens.
        Launcher.press(ENTER);
        int lowest = 0;
        // About 1.5 seconds of samples at 10 ms; the greatest top row seen is the lowest the panel
        // stood.
        for (int i = 0; i < 150; i++) {
            lowest = Math.max(lowest, top());
            Thread.sleep(10);
        }
        assertTrue(lowest > 400);                   // on its way up from the buttons
        assertEquals(200, top());                   // and in place at the end

        press(DOWN);                                // BACK
        // An array so the watcher thread can write the value this thread reads.
        final int[] closing = new int[1];
        Thread watch = new Thread() {               // closing runs within the key's handling
            public void run() {
                while (!isInterrupted()) {
                    closing[0] = Math.max(closing[0], top());
                }
            }
        };
        watch.start();
        press(ENTER);
        watch.interrupt();
        assertTrue(closing[0] > 400);               // on its way down behind the buttons
        assertEquals(0, top());                     // and gone
    }
}
