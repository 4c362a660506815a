package com.wb.bdj.live;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.wb.bdj.controller.foundation.ApplicationController;

import java.io.File;

import org.bluray.system.RegisterAccess;
import org.junit.Test;

/**
 * Starts with no server reachable. The disc must reach its menu without a boot folder and with the
 * dynamic trailer flag at 0. Choosing BD-Live must show the confirm message and stay in title 1.
 */
public class NoServerTest {

    @Test
    public void withoutTheServerTheDiscStartsAsItIsAndBdLiveSaysSo() throws Exception {
        profile = 3;
        start("noserver", null, null);
        waitFor("blackTitle", 30);
        assertFalse(new File(storage, "1/4000/0/corecode/boot").exists());
        assertEquals(0, ApplicationController.getDynamicTrailerFlag());   // no downloaded trailers

        press(DOWN, LEFT, LEFT, ENTER);
        Thread.sleep(1000);
        assertEquals("ctrmOk", focused());          // the server cannot be reached
        // PSR 4 stays at title 1, so the failed call doesn't leave the disc.
        assertEquals(1, RegisterAccess.getInstance().getPSR(4));
    }
}
