package com.wb.bdj.menus;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.foundation.ScreenRenderer;
import com.wb.bdj.text.BitmapTextRenderer;
import com.wb.bdj.text.WrappedText;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.FileInputStream;

import org.havi.ui.HSceneFactory;
import org.junit.Test;

/**
 * Covers the bitmap font and the dirty areas of drawing surfaces. One test counts yellow caption
 * pixels on the running disc. Another checks each surface's dirty rectangle after one drawing
 * call. The last two load the disc's font directly to measure an escaped character and to wrap an
 * overlong text.
 */
public class BitmapTextTest {

    @Test
    public void theCaptionIsDrawnInTheBitmapFont() throws Exception {
        start("bitmaptext", null, null);
        waitFor("blackTitle", 20);
        Thread.sleep(1500);
        int glyphs = 0;
        for (int x = 160; x < 900; x++) {
            int rgb = pixel(x, 728);
            // Takes red from bits 16 to 23 and green from 8 to 15; red above 200 with green above
            // 160 counts as the font's colour.
            if (((rgb >> 16) & 0xFF) > 200 && ((rgb >> 8) & 0xFF) > 160) {         // the font's yellow
                glyphs++;
            }
        }
        assertTrue(String.valueOf(glyphs), glyphs > 20);
    }

    @Test
    public void textLinesAndClearedOrCopiedAreasAreMarkedForTheScreen() {
        // This test starts no disc, so a default HScene is put in place when the field is still
        // null.
        if (ApplicationController.scene == null) {
            ApplicationController.scene = HSceneFactory.getInstance().getDefaultHScene();
        }
        // Each surface gets a single drawing call, so each dirty rectangle reflects only that
        // call.
        GraphicsSurface[] surfaces = new GraphicsSurface[5];
        for (int i = 0; i < surfaces.length; i++) {
            surfaces[i] = new GraphicsSurface(new ScreenRenderer());
        }
        surfaces[0].drawString("MENU", 100, 200);
        surfaces[1].drawLine(300, 50, 300, 80);           // upright
        surfaces[2].drawLine(80, 40, 20, 10);             // drawn backwards
        surfaces[3].clearRect(10, 10, 20, 20);
        surfaces[4].copyArea(0, 0, 10, 10, 500, 500);
        // One point per call that must fall inside its dirty rectangle. The string covers 105,195,
        // just above its baseline at y 200. The backwards line from 80,40 to 20,10 must still
        // cover 50,25. The copy from 0,0 to offset 500,500 must mark 505,505 at its destination.
        int[][] inside = { { 105, 195 }, { 300, 80 }, { 50, 25 }, { 15, 15 }, { 505, 505 } };
        for (int i = 0; i < surfaces.length; i++) {
            Rectangle dirty = surfaces[i].getDirtyRect();
            assertTrue("surface " + i, dirty != null && dirty.contains(inside[i][0], inside[i][1]));
        }
    }

    /**
     * Reads the disc's font description, and the lambda loads each glyph image from a path
     * relative to the same folder.
     */
    static BitmapTextRenderer discFont() throws Exception {
        return new BitmapTextRenderer("font", HSceneFactory.getInstance().getDefaultHScene(),
                new FileInputStream("disc/BDMV/JAR/04518/font.txt"),
                path -> Toolkit.getDefaultToolkit().createImage("disc/BDMV/JAR/04518/" + path));
    }

    @Test
    public void anEscapedCharacterTakesTheWidthOfItsOneGlyph() throws Exception {
        BitmapTextRenderer font = discFont();
        // The escaped text must render as one glyph, as wide as plain A.
        assertEquals(font.measure("A").width, font.measure("\\u0041").width);
    }

    @Test
    public void aTextLongerThanItsBoxEndsInAnEllipsisOnItsLastLine() throws Exception {
        BitmapTextRenderer font = discFont();
        // Ten words in a 400 by 210 box must fill exactly 3 lines, and the last must be cut with
        // an ellipsis.
        WrappedText text = new WrappedText(font, "ONE TWO THREE FOUR FIVE SIX SEVEN EIGHT NINE TEN", new Rectangle(0, 0, 400, 210), true, true);
        assertEquals(3, text.getLines().size());
        assertTrue(((WrappedText.TextLine) text.getLines().get(2)).getText().endsWith("..."));
    }
}
