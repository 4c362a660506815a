/*
 * Points the playlist reader at the disc folder and checks what it parsed for playlist 2. It
 * checks the duration, the count of all marks, and the chapter and link marks with their times and
 * ids.
 */
package com.wb.bdj.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class PlaylistInfoTest {

    @Test
    public void readsDurationAndMarksOfTheDiscsPlaylists() {
        // The reader resolves playlists under this root, so the property must be set before reset.
        System.setProperty("bluray.vfs.root", new File("disc").getAbsolutePath());
        // Clears the parsed playlists so the next calls read them afresh from the new root.
        PlaylistInfo.reset();

        assertTrue(PlaylistInfo.exists(2));
        assertFalse(PlaylistInfo.exists(99));
        // The map is keyed by Integer objects, so the key is boxed explicitly.
        PlaylistInfo feature = (PlaylistInfo) PlaylistInfo.playlists.get(new Integer(2));
        assertEquals(12000, feature.durationMillis);
        assertEquals(5, feature.marks.size());
        assertEquals(3, feature.chapterMarks.size());
        // The second chapter mark lies at 4000 ms and has mark id 1.
        assertEquals(4000, ((PlaylistInfo.TimedMark) feature.chapterMarks.get(1)).timeMillis);
        assertEquals(1, ((PlaylistInfo.TimedMark) feature.chapterMarks.get(1)).markId);
        assertEquals(2, feature.linkMarks.size());
        // Two link marks, the second at 6000 ms.
        assertEquals(6000, ((PlaylistInfo.TimedMark) feature.linkMarks.get(1)).timeMillis);
    }
}
