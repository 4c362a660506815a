package com.wb.bdj.feature;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A saved point whose state is not on the disc still offers RESUME. The feature must then start
 * from its beginning, below 5000 ms.
 */
public class UnknownResumeStateTest {

    @Test
    public void aSavedPointOfAStateNotOnTheDiscPlaysTheFeatureFromItsStart() throws Exception {
        start("resume-unknown", "wbtime.txt", "5000000000,removedEpisode,2,null");
        waitFor("resumeCheck", 20);
        press(ENTER);                               // RESUME
        waitFor("feature", 5);
        assertTrue(mediaMillis() < 5000);
    }
}
