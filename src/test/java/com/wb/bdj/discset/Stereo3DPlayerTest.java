package com.wb.bdj.discset;

import static com.wb.bdj.DiscRun.*;

import org.junit.Test;

public class Stereo3DPlayerTest {

    @Test
    public void a3DPlayerWithA3DDisplayPassesTheCheck() throws Exception {
        profile = 19;                               // a 3D player
        System.setProperty("player.psr.23", "0x3201");   // a 50 inch display, stereoscopic 1080p
        startDiscSet("stereo");
        waitFor("checkUHD", 20);                    // straight past the 3D check
    }
}
