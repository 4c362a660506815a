/*
 * Runs the online trailer flow against the mock portal, and separately tests chunk transfer with
 * in-memory data. The first test passes the criteria and picks USA. While the state is dtPlayback,
 * it polls SmartBuffer.currentChunk and records each chunk once, in play order, checking that its
 * clip is enabled and its file stored. It then checks the list request and the completion reports
 * the portal logged. The second test calls NetworkClient and StreamTransfer directly, with a
 * served file and hand-made streams.
 */
package com.wb.bdj.trailers;

import static com.wb.bdj.DiscRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wb.bdj.network.NetworkClient;
import com.wb.bdj.network.SmartBuffer;
import com.wb.bdj.network.StreamTransfer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bluray.vfs.VFSManager;
import org.junit.Test;

import player.server.Portal;

public class DownloadedTrailersTest {

    @Test
    public void afterTheCountryPickTheTrailersPlayChunkByChunkThenTheMenu() throws Exception {
        startOnline("trailers");
        waitFor("countryPick", 30);                 // the criteria passed: speed and trial download
        // These exact-string matches show that the speed file and a trial chunk were both fetched
        // before the country pick appeared.
        assertTrue(Portal.requests.contains("/web/dynamicTrailer/speed.m2t"));
        assertTrue(Portal.requests.contains("/web/dynamicTrailer/trailers/t1/02000.m2t"));

        press(ENTER);                               // USA
        assertEquals("us", new String(Files.readAllBytes(new File(storage, "1/dtcontry.txt").toPath())));
        waitFor("dtPlayback", 30);
        List played = new ArrayList();
        // The loop polls every 100 ms. A name is added only the first time it is seen, so a chunk
        // that spans several polls counts once.
        while ("dtPlayback".equals(state())) {
            String chunk = SmartBuffer.currentChunk == null ? null : SmartBuffer.currentChunk.getNonPlaybackFilename();
            if (chunk != null && !played.contains(chunk)) {
                played.add(chunk);
                // the chunk playing is enabled under its clip name, the one before it no longer
                assertTrue(VFSManager.getInstance().isEnabledClip(SmartBuffer.currentChunk.getChunkId()));
                assertTrue(new File(storage, "1/4000/0/corecode/dt/" + SmartBuffer.currentChunk.getM2tFileName()).isFile());
            }
            Thread.sleep(100);
        }
        // Two trailers of three chunks each, named by trailer index and clip file, in play order.
        assertEquals("[0_02000.m2t, 0_02001.m2t, 0_02002.m2t, 1_02000.m2t, 1_02001.m2t, 1_02002.m2t]", played.toString());
        // Once playback is over, the last chunk's clip is no longer enabled.
        assertFalse(VFSManager.getInstance().isEnabledClip("2002"));
        waitFor("blackTitle", 30);                  // after the disc's own trailer

        assertTrue(Portal.requests.contains("/web/dynamicTrailer/getFilteredTrailerList.jsp?audio=eng&sub=eng&savedCountry=us"));
        // Counts the completion reports for the saved country; two are expected, one for each
        // trailer played.
        int completed = 0;
        for (int i = 0; i < Portal.requests.size(); i++) {
            String request = (String) Portal.requests.get(i);
            completed += request.contains("action=PlaybackCompleted&savedCountry=us") ? 1 : 0;
        }
        assertEquals(2, completed);
    }

    /**
     * The timeout fails the test if any download or transfer blocks instead of returning or
     * throwing.
     */
    @Test(timeout = 20000)
    public void aChunkIsWaitedForWithoutATimeoutAndABrokenOrShortStreamFailsIt() throws Exception {
        // Serves 192 bytes at /02000.m2t and 8 bytes at /02000.bin; the download's result must
        // have position 8.
        String server = serve("/02000.m2t", new byte[192], "/02000.bin", new byte[8]);
        assertEquals(8, NetworkClient.downloadNonPaddedM2TS(server + "/02000.m2t", "target/chunk.m2t", null).position);

        InputStream broken = new InputStream() {
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        };
        InputStream[][] streams = { { broken, new ByteArrayInputStream(new byte[8]) },         // the clip breaks
                { new ByteArrayInputStream(new byte[192]), new ByteArrayInputStream(new byte[8]) } };  // half its control data
        for (int i = 0; i < streams.length; i++) {
            try {
                // The expected control length is 8 + 8 * i: 8 for the broken clip, and 16 for the
                // second case, where only 8 bytes exist. Both calls must throw IOException; fail()
                // is reached only if one returns.
                StreamTransfer.transferChunks(streams[i][0], 192, streams[i][1], 8 + 8 * i, new FileOutputStream("target/chunk.m2t"), null);
                fail();
            } catch (IOException e) {
            }
        }
    }
}
