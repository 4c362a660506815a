/*
 * Starts the "sounds" disc and checks that Handler records the sounds for a focus move, a blocked
 * move and Enter in that order.
 */
package com.wb.bdj.menus;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import player.media.content.bluray.Handler;

public class MenuSoundsTest {

    @Test
    public void focusEnterAndABadMovePlayTheirSounds() throws Exception {
        start("sounds", null, null);
        waitFor("blackTitle", 20);
        // Cleared only now, so no sound played before these keys can shift the three entries
        // checked below.
        Handler.soundsPlayed.clear();
        press(RIGHT, UP, ENTER);                    // focus, bad move (nothing above), Enter
        assertEquals(Arrays.asList("01", "03", "02"), Handler.soundsPlayed.subList(0, 3));
    }
}
