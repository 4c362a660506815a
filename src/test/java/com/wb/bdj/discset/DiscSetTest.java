package com.wb.bdj.discset;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import player.Launcher;

public class DiscSetTest {

    @Test
    public void anEpisodeOfTheOtherDiscWaitsForThatDiscAndNotAWrongOne() throws Exception {
        startDiscSet("discs");
        waitFor("check3D", 20);
        press(ENTER, ENTER);                       // play in 2D; not a UHD player
        waitFor("blackTitle", 5);
        Thread.sleep(1000);                        // the menu shows once its loop plays
        press(RIGHT, ENTER);                       // episode 2 is on disc 2
        assertEquals("discClose", focused());
        Launcher.changeDisc(null);
        Launcher.changeDisc("1");                  // the wrong disc
        Thread.sleep(1000);
        assertEquals("blackTitle", state());
        Launcher.changeDisc(null);
        Launcher.changeDisc("2");
        waitFor("episode2", 5);
    }
}
