package com.wb.bdj.menus;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import player.Launcher;

public class SceneCarouselTest {
    static final int FOCUSED = 0xFFE6B414;

    /** The highest row of the focused colour (4 below the button's top) at x = 820 in the chapters' window, 0 while there is none. */
    static int top() {
        return firstRow(820, 260, 460, FOCUSED);
    }

    @Test
    public void theChapterListRollsUpToTheFocusedChapter() throws Exception {
        start("scenes", null, null);
        waitFor("blackTitle", 20);
        press(RIGHT, ENTER, DOWN);                  // CHAPTER 2, the second of the two rows
        // Launcher.press here, so the roll can be sampled while it runs.
        Launcher.press(DOWN);                       // CHAPTER 3 rolls up from below the window
        int lowest = 0;
        for (int i = 0; i < 150; i++) {
            lowest = Math.max(lowest, top());
            Thread.sleep(10);
        }
        // Greater than 384 means the row was seen lower in the window before it rose.
        assertTrue(lowest > 384);
        // 384 is the second row's place, 120 below the first at 264.
        assertEquals(384, top());
        press(DOWN, DOWN);                          // BACK, then CHAPTER 1 at the top again
        assertEquals(264, top());
        assertEquals(0, count(810, 500, 1110, 580, FOCUSED));  // and BACK no longer lit
    }
}
