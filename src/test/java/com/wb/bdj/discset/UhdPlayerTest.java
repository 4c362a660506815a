package com.wb.bdj.discset;

import static com.wb.bdj.DiscRun.*;

import org.junit.Test;

public class UhdPlayerTest {

    @Test
    public void aUHDPlayerWithAnHDRDisplayPassesTheUHDCheck() throws Exception {
        System.setProperty("player.unbound", "true");
        System.setProperty("bluray.disc.id", "1");
        System.setProperty("bluray.profile.6", "YES");
        System.setProperty("player.psr.26", "3");
        start("discset", "uhd", null, null);
        waitFor("check3D", 20);
        press(ENTER);
        waitFor("blackTitle", 5);
    }
}
