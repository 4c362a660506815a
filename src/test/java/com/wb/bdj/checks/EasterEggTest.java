/*
 * Drives the "egg" disc through remote keys and checks the hidden sequence. A wrong sequence
 * leaves the menu in place, while four UPs open the egg. The egg writes its marker file to
 * storage, then returns to the menu with the focus on its button.
 */
package com.wb.bdj.checks;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class EasterEggTest {

    @Test
    public void theKeySequenceOpensTheEggWhichUnlocksItsButton() throws Exception {
        start("egg", null, null);
        waitFor("blackTitle", 20);
        // One DOWN breaks the sequence, so the state must still be blackTitle afterwards.
        press(UP, UP, DOWN, UP);
        assertEquals("blackTitle", state());
        press(UP, UP, UP, UP);
        waitFor("egg", 3);
        assertEquals("egg\n", new String(Files.readAllBytes(new File(storage, "1/4000/0/corecode/wbee.txt").toPath())));
        waitFor("blackTitle", 5);
        // The second allows the menu to settle after its return before the focus is read.
        Thread.sleep(1000);
        assertEquals("egg", focused());
    }
}
