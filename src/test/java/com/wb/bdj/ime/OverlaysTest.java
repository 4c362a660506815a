/*
 * Covers the timed in-movie overlays and the loading of their event file. The first test plays the
 * feature with the overlays on and samples alpha, gain, mute and the played-sound log at set media
 * times. It then turns them off from the popup. The second test writes its own event file and
 * checks that only the loadable event is counted.
 */
package com.wb.bdj.ime;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wb.bdj.controller.foundation.JmfPlaybackController;
import com.wb.bdj.info.DiscEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import player.media.content.bluray.Handler;

public class OverlaysTest {

    /**
     * Only the alpha byte is kept, so 0 means nothing is drawn at that point.
     */
    static int alphaAt(int x, int y) {
        return pixel(x, y) >>> 24;
    }

    @Test
    public void theOverlaysShowAtTheirTimesWithThePipAndGoWhenTurnedOff() throws Exception {
        start("overlays", null, null);
        waitFor("blackTitle", 20);
        press(DOWN, DOWN, ENTER);                 // in-movie on
        waitFor("imeIntro", 5);
        waitFor("feature", 5);
        Handler player = (Handler) JmfPlaybackController.player;
        assertTrue(player.isPipShown());
        // Cleared here so that only sounds started from this point on can satisfy the later
        // contains check.
        Handler.soundsPlayed.clear();
        waitUntil(2800);                                // the graphic (1-4 s) and the sound fade (2-5 s)
        assertTrue(alphaAt(110, 110) > 0);
        // During the 2 to 5 s fade the primary audio sits at 0.2, within 0.01, while the secondary
        // stays unmuted.
        assertEquals(0.2f, JmfPlaybackController.primaryGainControl.getLevel(), 0.01f);
        assertFalse(JmfPlaybackController.secondaryGainControl.getMute());
        waitUntil(3800);                                // the script's sound (3 s)
        assertTrue(Handler.soundsPlayed.contains("01"));
        waitUntil(5800);
        assertEquals(0, alphaAt(110, 110));
        // After the fade ends the primary level must be exactly back at 1.
        assertEquals(1f, JmfPlaybackController.primaryGainControl.getLevel(), 0f);
        assertTrue(alphaAt(110, 310) > 0);              // the animation (5-8 s)
        waitUntil(9500);                                // the text in the bitmap font (9-11 s)
        // Counts non-transparent pixels along row 528 from x 100 to 599. More than 20 shows that
        // text glyphs were drawn, not just a stray pixel.
        int glyphs = 0;
        for (int x = 100; x < 600; x++) {
            glyphs += alphaAt(x, 528) > 0 ? 1 : 0;
        }
        assertTrue(glyphs > 20);

        press(POPUP, DOWN, DOWN, RIGHT, ENTER);         // in-movie off
        assertFalse(player.isPipShown());
    }

    @Test
    public void anEventWithoutItsImagesIsLeftOutAndTheOthersLoad() throws Exception {
        // The event file holds two tab-separated events, and the assertion expects the engine to
        // keep exactly one.
        File events = new File(folder("ime"), "events.txt");
        Files.write(events.toPath(), ("A\t00:00:02:00\t00:00:05:00\t0.8\t0\t0\t-\t0\t0\t-\n"
                + "GA\t00:00:05:00\t00:00:08:00\t0\t100\t300\t\t250\t5\t-\n").getBytes());
        // The engine finds its file through DiscEnvironment.menuPath, so the path is swapped for
        // the test folder. The finally block restores it even when the assertion fails, so later
        // tests still see the disc path.
        String menuPath = DiscEnvironment.menuPath;
        DiscEnvironment.menuPath = events.getParent();
        try {
            assertEquals(1, new ImeEngine(null, events.getName()).elementCount());
        } finally {
            DiscEnvironment.menuPath = menuPath;
        }
    }
}
