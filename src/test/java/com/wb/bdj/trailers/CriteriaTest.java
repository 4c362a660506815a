/*
 * Throttles the mock portal before the disc starts, so the speed test runs slowly. It then checks
 * that the trailer flag is 0, that the failure was reported to the portal, and that no trailer
 * list was ever requested.
 */
package com.wb.bdj.trailers;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wb.bdj.controller.foundation.ApplicationController;

import org.junit.Test;

import player.server.Portal;

public class CriteriaTest {

    @Test
    public void tooSlowALinkTurnsTheTrailersOff() throws Exception {
        Portal.bytesPerSecond = 100000;             // the 1 MB speed test outlasts the check
        startOnline("slow");
        waitFor("header", 40);
        assertEquals(0, ApplicationController.getDynamicTrailerFlag());
        boolean reported = false;
        // Each logged request gets a substring match, because the action is only one parameter of
        // a longer request string.
        for (int i = 0; i < Portal.requests.size(); i++) {
            reported |= ((String) Portal.requests.get(i)).contains("action=CriteriaFailed_Bandwidth");
        }
        assertTrue(reported);
        waitFor("blackTitle", 30);
        assertFalse(Portal.requests.toString().contains("getFilteredTrailerList"));
    }
}
