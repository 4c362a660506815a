/*
 * Samples one pixel of the extras preview area to check that the preview appears only after focus
 * has stayed on EXTRAS for a while, and goes once focus leaves.
 */
package com.wb.bdj.menus;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PreviewBoxTest {

    static int previewPixel() {
        return pixel(1010, 580);
    }

    @Test
    public void theExtrasPreviewShowsAfterTheFocusStaysAndGoesWithIt() throws Exception {
        start("preview", null, null);
        waitFor("blackTitle", 20);
        // The baseline is read after a second's wait, so it is the idle background of that spot.
        Thread.sleep(1000);
        int background = previewPixel();
        press(DOWN);                                // EXTRAS
        assertEquals(background, previewPixel());
        // A further second of focus on EXTRAS must be enough for the preview to cover the sampled
        // pixel.
        Thread.sleep(1000);
        assertNotEquals(background, previewPixel());
        press(UP);
        Thread.sleep(500);
        assertEquals(background, previewPixel());
    }
}
