package com.wb.bdj.extras;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bluray.system.RegisterAccess;
import org.junit.Test;

import player.Launcher;

/**
 * Checks that leaving the xlet's title saves its state and that returning restores it. It moves
 * from the feature to the top menu, and from there to the bonus title. It then comes back and
 * finally exits the disc, reading PSR 4, GPR 3049, the Launcher's xlet and the saved file at each
 * step.
 */
public class TitleSwitchTest {

    @Test
    public void anotherTitleSavesTheStateWhichTheXletRestoresWhenItStartsAgain() throws Exception {
        start("title", null, null);
        waitFor("blackTitle", 20);
        press(ENTER);
        waitFor("feature", 10);
        // The time is taken before topMenu so the next assertion can require the call to return
        // within 5 seconds rather than block until the title change.
        long selected = System.currentTimeMillis();
        Launcher.topMenu();                         // title 0: the main menu, the title selection not waited for
        assertTrue(System.currentTimeMillis() - selected < 5000);
        waitFor("blackTitle", 5);

        press(DOWN, ENTER);
        waitFor("extras", 5);
        press(DOWN, ENTER);                         // the bonus title
        Thread.sleep(2000);
        RegisterAccess registers = RegisterAccess.getInstance();
        // In the Blu-ray model PSR 4 is the current title, so 2 means the bonus title is playing
        // and the xlet has stopped.
        assertEquals(2, registers.getPSR(4));
        assertNull(Launcher.xlet);
        // A nonzero GPR 3049 together with appsave.ser is the saved-state evidence that the
        // restart relies on.
        assertNotEquals(0, registers.getGPR(3049));
        assertTrue(new File(storage, "1/4000/0/corecode/appsave.ser").exists());

        Launcher.topMenu();                         // back: the xlet starts again without the opening clips
        waitFor("blackTitle", 5);
        // Back at 0 once the restarted xlet has read the saved state.
        assertEquals(0, registers.getGPR(3049));

        press(DOWN, ENTER);
        waitFor("extras", 5);
        press(DOWN, RIGHT, RIGHT, ENTER);           // exit the disc
        Thread.sleep(2000);
        // Exiting selects title 3 and again leaves no xlet running.
        assertEquals(3, registers.getPSR(4));
        assertNull(Launcher.xlet);
    }
}
