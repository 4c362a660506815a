/*
 * Starts the "loading" disc and samples the screen's centre while the header runs. The centre
 * pixel must carry the disc's own animation frame, and it must be transparent once the disclaimer
 * shows. A marker file must be left in storage.
 */
package com.wb.bdj.checks;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wb.bdj.controller.foundation.ApplicationController;

import java.io.File;

import org.junit.Test;

public class LoadingAnimationTest {

    /**
     * Both colour assertions read this one point, so moving the animation means moving it here
     * too.
     */
    static int centre() {
        return pixel(960, 540);
    }

    @Test
    public void theDiscsAnimationShowsWhileTheHeaderStartsAndGoesAfter() throws Exception {
        start("loading", null, null);
        waitFor("header", 10);
        assertTrue(ApplicationController.loadingAnimation.isRunning());
        assertEquals(0xFFE67814, centre());          // the disc's frames, not the default ones
        waitFor("disclaimer", 5);
        // Shifting right by 24 leaves only the alpha byte, so 0 means the animation no longer
        // paints the centre.
        assertEquals(0, centre() >>> 24);
        assertTrue(new File(storage, "1/4000/0/corecode/wbbm.txt").exists());
    }
}
