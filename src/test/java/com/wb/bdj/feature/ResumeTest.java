package com.wb.bdj.feature;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Seeds storage with a saved resume point and accepts the offer at start. It then stops from the
 * popup, expecting the new point in the same form.
 */
public class ResumeTest {

    @Test
    public void theSavedPointIsOfferedAtStartAndStoppingSavesTheNewOne() throws Exception {
        // The seeded line gives a point, a state, a number and null. The assertion after resuming
        // requires playback to start at 5000 ms or later.
        start("resume", "wbtime.txt", "5000000000,feature,2,null");
        waitFor("resumeCheck", 20);
        press(ENTER);
        waitFor("feature", 5);
        assertTrue(mediaMillis() >= 5000);
        press(POPUP, LEFT, ENTER);
        waitFor("blackTitle", 5);
        String saved = new String(Files.readAllBytes(new File(storage, "1/4000/0/corecode/wbtime.txt").toPath()));
        // The saved point must start with ten digits, the first nonzero, followed by the same
        // state, 2 and null fields as the seed.
        assertTrue(saved, saved.matches("[1-9]\\d{9},feature,2,null"));
    }
}
