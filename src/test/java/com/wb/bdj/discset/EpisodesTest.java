package com.wb.bdj.discset;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import com.wb.bdj.controller.foundation.BdjStateManager;

import org.junit.Test;

public class EpisodesTest {

    @Test
    public void theDiscsDefaultEpisodeIsTheMainOneAndPickingAnEpisodePlaysIt() throws Exception {
        startDiscSet("episodes");
        waitFor("check3D", 20);
        press(ENTER, ENTER);                       // play in 2D; not a UHD player
        waitFor("blackTitle", 5);
        Thread.sleep(1000);                        // the menu shows once its loop plays
        assertEquals("episode1", BdjStateManager.getInstance().mainMovieState.getId());
        press(ENTER);
        waitFor("episode1", 5);
    }
}
