/*
 * Opens the gallery from the extras menu and checks that page turns move the player's PSR 5. RIGHT
 * and LEFT step it, and so do the buttons reached with DOWN DOWN and UP UP.
 */
package com.wb.bdj.extras;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import org.bluray.system.RegisterAccess;
import org.junit.Test;

public class GalleryTest {

    @Test
    public void leftRightAndThePageButtonsTurnThePages() throws Exception {
        start("gallery", null, null);
        waitFor("blackTitle", 20);
        press(DOWN, ENTER);
        waitFor("extras", 5);
        press(RIGHT, RIGHT, ENTER);
        waitFor("gallery", 5);
        // PSR 5, the chapter register in the Blu-ray model, serves as the page index here.
        RegisterAccess registers = RegisterAccess.getInstance();
        // Page 1 becomes 2 with RIGHT; LEFT must undo it.
        press(RIGHT);
        assertEquals(2, registers.getPSR(5));
        press(LEFT);
        assertEquals(1, registers.getPSR(5));
        // The lower button advances one page, and the upper button in the next step goes back, so
        // the value alternates 2 then 1.
        press(DOWN, DOWN, ENTER);
        assertEquals(2, registers.getPSR(5));
        press(UP, UP, ENTER);
        assertEquals(1, registers.getPSR(5));
    }
}
