/*
 * Walks a player that has neither 3D nor UHD through both check screens. The focus starts on the
 * 2D button and then on the confirm button. After that it reads the menu's green disc indicators
 * to check that disc 1 shows as inserted and disc 2 as still needed.
 */
package com.wb.bdj.discset;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerChecksTest {

    @Test
    public void aPlayerWithout3DAndUHDGetsTheirMessagesAndPlaysIn2D() throws Exception {
        startDiscSet("checks");
        waitFor("check3D", 20);
        assertEquals("btn2D", focused());
        press(ENTER);
        waitFor("checkUHD", 5);
        assertEquals("ctrmOk", focused());
        press(ENTER);
        waitFor("blackTitle", 5);
        // Pixels are read only after this pause, because the indicators are not in place until the
        // slide ends.
        Thread.sleep(3000);                         // the menu slides in
        assertTrue(inThePlayer(510));               // the disc indicators: disc 1 is in, disc 2 is needed
        assertFalse(inThePlayer(1110));
    }

    /**
     * Counts pixels of exactly 0xFF78DC78 in a band 300 pixels wide from x0, rows 890 to 930. For
     * x0 510 that band is x 510 to 810, and any single match counts as lit.
     */
    static boolean inThePlayer(int x0) {
        return count(x0, 890, x0 + 300, 930, 0xFF78DC78) > 0;
    }
}
