package com.wb.bdj.trailers;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import player.server.Portal;

public class BufferingTest {

    static final int RED = 403, YELLOW = 405;

    /**
     * A hash of a 40 by 40 grid, every 4th pixel across 1600..1759 and 780..939; a change of frame
     * changes it.
     */
    static int spinner() {
        int sum = 0;
        for (int x = 1600; x < 1760; x += 4) {
            for (int y = 780; y < 940; y += 4) {
                sum = sum * 31 + pixel(x, y);
            }
        }
        return sum;
    }

    @Test
    public void onASlowLinkTheBufferingPageShowsItsBarAndTheColourKeysLeaveIt() throws Exception {
        startOnline("buffering");
        waitFor("countryPick", 30);
        Portal.bytesPerSecond = 20000;              // a chunk takes five seconds now
        press(ENTER);
        waitFor("buffer", 30);
        // Three seconds into a five-second chunk, enough for the bar to pass x 170.
        Thread.sleep(3000);
        assertEquals(0xFFE6B414, pixel(170, 826));  // the progress bar has moved on
        int frame = spinner();
        Thread.sleep(700);
        assertNotEquals(frame, spinner());          // the animated button turns

        press(YELLOW);                              // back to the country pick
        waitFor("countryPick", 5);
        press(RIGHT, ENTER);                        // UK this time
        // The pick is saved at once, before buffering starts.
        assertEquals("uk", new String(Files.readAllBytes(new File(storage, "1/dtcontry.txt").toPath())));
        waitFor("buffer", 30);
        press(YELLOW);
        waitFor("countryPick", 5);
        assertEquals("countryUk", focused());       // the saved country is the radio group's selection
        press(ENTER);
        waitFor("buffer", 30);
        press(RED);                                 // to the main menu
        waitFor("blackTitle", 5);
    }
}
