package com.wb.bdj.live;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wb.bdj.network.NetworkClient;
import com.wb.bdj.network.TrailerService;

import java.io.File;

import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.system.RegisterAccess;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;
import org.junit.Test;

import player.Launcher;
import player.server.Portal;

/**
 * The first test starts online, picks France on the country page and expects the boot
 * configuration to be saved after a first request that carries an empty configVersion. It then
 * checks that a version the server can't beat writes nothing. Next it switches to title 2 and back
 * so the xlet restarts on the updated disc, where exiting must select title 4 from the server's
 * configuration. The second test calls the bootstrap download directly against a local server.
 */
public class BootstrapTest {

    @Test
    public void theNewConfigurationIsSavedAndUsedOnTheNextStart() throws Exception {
        startOnline("bootstrap");
        waitFor("countryPick", 30);
        press(LEFT, LEFT, ENTER);                   // France: no downloaded trailers
        waitFor("blackTitle", 30);
        File boot = new File(storage, "1/4000/0/corecode/boot");
        assertTrue(new File(boot, "config.prop").isFile());
        // The empty configVersion is what a first start, with no saved configuration, sends.
        assertTrue(Portal.requests.contains("/web/Bootstrap?version=1.0&configVersion=&destBudaFolder=corecode/boot"));

        // the server holds nothing newer than version 2: nothing is written
        assertFalse(TrailerService.downloadBootstrap("corecode/boot_alt", "2"));
        // The false result and the absent folder together show nothing was written.
        assertFalse(new File(storage, "1/4000/0/corecode/boot_alt").exists());

        ((TitleContext) ServiceContextFactory.getInstance().getServiceContext(null)).select(new Title(2));
        Thread.sleep(2000);
        Launcher.topMenu();                         // the xlet starts again, on the updated disc
        waitFor("blackTitle", 30);
        press(DOWN, ENTER);
        waitFor("extras", 5);
        press(DOWN, RIGHT, RIGHT, ENTER);           // leaving the disc: title 4 in the server's configuration
        Thread.sleep(2000);
        // Title 4 comes from the saved configuration rather than the disc's own exit title.
        assertEquals(4, RegisterAccess.getInstance().getPSR(4));
    }

    @Test
    public void withoutATimeoutTheBootstrapWaitsForTheZipAndMakesItsFolders() throws Exception {
        // The zip holds the directory entry boot/ and one file under it, and both must land under
        // the target folder.
        String server = serve("/web/Bootstrap", zip("boot/", "", "boot/config.prop", "corecodeTitle=1"));
        File buda = folder("buda-boot");
        assertTrue(NetworkClient.downloadBootstrapZip(server + "/web/Bootstrap", buda.getPath(), null));
        assertTrue(new File(buda, "boot/config.prop").isFile());
    }
}
