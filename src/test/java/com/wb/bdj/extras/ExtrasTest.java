package com.wb.bdj.extras;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExtrasTest {

    @Test
    public void anExtraPlaysAndReturnsToItsMenuWithTheFocusOnItsButton() throws Exception {
        start("extras", null, null);
        waitFor("blackTitle", 20);
        press(DOWN, ENTER);
        waitFor("extras", 5);
        Thread.sleep(2000);                         // MAKING OF keeps the focus: its running time
        assertTrue(white(180, 560) > 0);
        press(RIGHT, ENTER);
        waitFor("extra2", 5);
        waitFor("extras", 5);
        Thread.sleep(1000);
        assertEquals("ec2", focused());

        press(RIGHT, RIGHT);                        // MAIN MENU: a body stretched to its size, a cap, its label
        assertEquals("ecBack", focused());
        Thread.sleep(500);
        int green = 0xFF28783C, label = 0;
        assertEquals(green, pixel(1470, 840));
        assertEquals(green, pixel(1868, 840));
        for (int x = 1480; x < 1860; x++) {
            label += pixel(x, 840) != green ? 1 : 0;
        }
        assertTrue(label > 0);
        assertEquals(0, white(180, 560));           // the running time went with the focus

        press(DOWN, LEFT, LEFT, UP);                // up from BONUS TITLE: back to the top row's MAIN MENU
        assertEquals("ecBack", focused());
    }

    /** White pixels where the preview box shows the running time. */
    static int white(int x0, int x1) {
        return count(x0, 655, x1, 700, 0xFFFFFFFF);
    }
}
