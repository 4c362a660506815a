package com.wb.bdj.menus;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitmapTextTest {

    @Test
    public void theCaptionIsDrawnInTheBitmapFont() throws Exception {
        start("bitmaptext", null, null);
        waitFor("blackTitle", 20);
        Thread.sleep(1500);
        int glyphs = 0;
        for (int x = 160; x < 900; x++) {
            int rgb = pixel(x, 728);
            if (((rgb >> 16) & 0xFF) > 200 && ((rgb >> 8) & 0xFF) > 160) {         // the font's yellow
                glyphs++;
            }
        }
        assertTrue(String.valueOf(glyphs), glyphs > 20);
    }
}
