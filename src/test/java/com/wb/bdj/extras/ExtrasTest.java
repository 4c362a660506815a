package com.wb.bdj.extras;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExtrasTest {

    @Test
    public void anExtraPlaysAndReturnsToItsMenuWithTheFocusOnItsButton() throws Exception {
        start("extras", null, null);
        waitFor("blackTitle", 20);
        press(DOWN, ENTER);
        waitFor("extras", 5);
        press(RIGHT, ENTER);
        waitFor("extra2", 5);
        waitFor("extras", 5);
        Thread.sleep(1000);
        assertEquals("ec2", focused());
    }
}
