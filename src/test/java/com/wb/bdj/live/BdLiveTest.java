package com.wb.bdj.live;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import com.wb.bdj.network.NetworkClient;
import com.wb.xml.HttpResponse;

import org.bluray.system.RegisterAccess;
import org.bluray.vfs.VFSManager;
import org.junit.Test;

import player.server.Portal;


/**
 * Exercises BD-Live against the stub portal and a local server. The first test starts with free
 * storage forced to zero. It checks the promo background, the failed criteria request, the promo
 * text and the no-room message. It then clears the limit and downloads with the server throttled,
 * watching the loading animation, until title 2 plays from the bound clip. The second test calls
 * the network client directly, with a null last argument, for an XML answer and a zip extraction.
 */
public class BdLiveTest {

    /**
     * Counts pixels that are exactly opaque white, so an animation frame can be identified by that
     * count on screen.
     */
    static int whitePixels(String file) throws Exception {
        BufferedImage image = ImageIO.read(new File(file));
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                n += image.getRGB(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void promoThenTheDownloadOnceThereIsRoomAndTheOnlineTitle() throws Exception {
        // Zero free storage forces the no-room paths until the property is cleared.
        System.setProperty("player.storage.free", "0");
        startOnline("bdlive");
        BufferedImage promo = ImageIO.read(new File("stubs/portal/promo/background.png"));
        // Polls up to 100 times at 100 ms, about 10 s, until the screen pixel matches the promo
        // image's pixel at 10,10.
        for (int i = 0; i < 100 && pixel(1330, 770) != promo.getRGB(10, 10); i++) {
            Thread.sleep(100);
        }
        assertEquals(promo.getRGB(10, 10), pixel(1330, 770));   // the loading screen's promo background
        waitFor("blackTitle", 30);                  // a full storage: no downloaded trailers either
        // Portal.requests logs what the disc asked for, and a full storage must report the failed
        // criteria.
        assertTrue(Portal.requests.toString().contains("action=CriteriaFailed_BUDA"));

        press(DOWN, LEFT, LEFT);
        assertEquals("btnLive", focused());
        Thread.sleep(2000);                         // the preview box with the server's promo text
        // One row at y 544 from x 1000 to 1800 must hold more than 20 white pixels of the promo
        // text.
        assertTrue(count(1000, 520 + 24, 1800, 520 + 25, 0xFFFFFFFF) > 20);

        press(ENTER);                               // 1 MB to download, no room for it
        Thread.sleep(1000);
        assertEquals("ctrmOk", focused());
        File buda = new File(storage, "1/4000/0");
        // Nothing is written while there is no room.
        assertFalse(new File(buda, "live.xml").exists());

        System.clearProperty("player.storage.free");
        press(ENTER);
        // Written by the watcher thread and read by the test thread, so the set is synchronized.
        final Set<Integer> shown = Collections.synchronizedSet(new HashSet<Integer>());
        // Samples the white-pixel count of the animation box, x 860 to 1000 and y 520 to 560, as
        // fast as it can until it is interrupted. Every distinct count seen is recorded.
        Thread watch = new Thread() {                // the looping animation while it downloads
            public void run() {
                while (!isInterrupted()) {
                    shown.add(count(860, 520, 1000, 560, 0xFFFFFFFF));
                }
            }
        };
        watch.start();
        // Throttles the stub server so the download lasts long enough for several animation frames
        // to be sampled.
        Portal.bytesPerSecond = 10000;
        press(ENTER);
        watch.interrupt();
        // Each frame is recognised when its image file's white count matches one seen on screen,
        // so both frames must have appeared.
        assertTrue(shown.contains(whitePixels("resources/loading1.png")));
        assertTrue(shown.contains(whitePixels("resources/loading2.png")));
        // Polls up to 50 times at 100 ms, about 5 s, for PSR 4 to reach title 2.
        for (int i = 0; i < 50 && RegisterAccess.getInstance().getPSR(4) != 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, RegisterAccess.getInstance().getPSR(4));
        assertTrue(new File(buda, "00020.m2t").isFile());
        // The downloaded file must be seen through the VFS view at its stream name with the m2ts
        // extension.
        assertTrue(new File(VFSManager.view, "BDMV/STREAM/00020.m2ts").isFile());
    }

    @Test
    public void withoutATimeoutTheCallsWaitForTheAnswerAndTheZipKeepsItsFolders() throws Exception {
        // The local server serves a zip with three entries, one of them the directory entry
        // playlists/, plus a short XML answer.
        String server = serve("/web/live.zip", zip("clips/00020.m2t", "clip", "playlists/", "", "live.xml", "<manifest/>"),
                "/web/streaming.jsp", "<stream total_size=\"4\"/>".getBytes());
        HttpResponse stream = NetworkClient.xmlCall(server + "/web/streaming.jsp", "<menuLang>eng</menuLang>", null);
        assertEquals("4", stream.getAttribute("total_size"));

        File buda = folder("buda-zip");
        // The three entries give a result of size 2, and the directory entry must still create its
        // folder.
        assertEquals(2, NetworkClient.downloadExtractZip(server + "/web/live.zip", buda.getPath(), null).size());
        assertTrue(new File(buda, "clips/00020.m2t").isFile());
        assertTrue(new File(buda, "playlists").isDirectory());
    }
}
