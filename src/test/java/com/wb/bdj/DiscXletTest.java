package com.wb.bdj;

import static org.junit.Assert.assertEquals;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.fsm.BDJState;

import java.io.File;

import org.junit.Test;

import player.Launcher;

public class DiscXletTest {

    @Test
    public void startsIntoTheBlackTitleWithTheMainMenu() throws Exception {
        Launcher.start(new File("disc"), new File("target/test-storage"), 1);
        String current = null;
        for (int i = 0; i < 100 && !"blackTitle".equals(current); i++) {
            Thread.sleep(100);
            BDJState state = BdjStateManager.getInstance().getCurrentState();
            current = state == null ? null : state.getId();
        }
        assertEquals("blackTitle", current);
    }
}
