package com.wb.bdj.checks;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;

import org.bluray.system.RegisterAccess;
import org.junit.Test;

public class BonusViewTest {

    @Test
    public void aPlayerWithoutBonusViewGetsTheMessageInsteadOfThePipTitle() throws Exception {
        System.setProperty("bluray.p1.version.minor", "0");
        start("bonusview", null, null);
        waitFor("blackTitle", 20);
        press(DOWN, LEFT, ENTER);
        assertEquals("ctrmOk", focused());
        assertEquals(1, RegisterAccess.getInstance().getPSR(4));
        press(ENTER);
        assertEquals("btnPip", focused());
    }
}
