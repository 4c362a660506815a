/*
 * Presents a UHD player with an HDR display through two system properties. A single ENTER on the
 * 3D check then reaches the menu without the UHD message.
 */
package com.wb.bdj.discset;

import static com.wb.bdj.DiscRun.*;

import org.junit.Test;

public class UhdPlayerTest {

    @Test
    public void aUHDPlayerWithAnHDRDisplayPassesTheUHDCheck() throws Exception {
        System.setProperty("bluray.profile.6", "YES");
        System.setProperty("player.psr.26", "3");
        startDiscSet("uhd");
        waitFor("check3D", 20);
        press(ENTER);
        waitFor("blackTitle", 5);
    }
}
