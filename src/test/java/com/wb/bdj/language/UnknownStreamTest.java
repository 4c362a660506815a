package com.wb.bdj.language;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.fsm.ContentGroup;
import com.wb.bdj.controller.fsm.MainMovieState;

import org.junit.Test;

/**
 * Calls the feature state's onAngleChanged directly with stream numbers and reads the group's
 * current subtitle. An unlisted stream must leave the subtitle unchanged, and a listed one must be
 * taken.
 */
public class UnknownStreamTest {

    @Test
    public void aSubtitleStreamNotInTheLanguageStreamsIsRefused() throws Exception {
        start("unknown", null, null);
        waitFor("blackTitle", 20);
        MainMovieState feature = BdjStateManager.getInstance().mainMovieState;
        ContentGroup group = feature.getGroup();
        // Stream 5 is not among the language streams, so the current subtitle stays at 1.
        feature.onAngleChanged(5);
        assertEquals(1, group.currentSub.getStreamNum());
        // Stream 2 is listed and replaces it.
        feature.onAngleChanged(2);
        assertEquals(2, group.currentSub.getStreamNum());
    }
}
