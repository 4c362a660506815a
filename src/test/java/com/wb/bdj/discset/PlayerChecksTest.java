package com.wb.bdj.discset;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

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
    }
}
