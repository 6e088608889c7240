/*
 * Checks the static helpers of Tools under Robolectric: media type and file name parsing from path
 * strings, free and total size of the external storage read through a shadowed StatFs, and a text
 * read from the app assets. Each test first sets the shadow state its helper reads, such as the
 * storage state and the registered file-system stats.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void mediaTypeByExtension() {
        // Extension matching ignores case, as MP4 and Mp3 show. MP4 and MKV give 0, MP3 gives 1
        // and JPEG gives 2, while an unknown extension, no extension or a null path gives -1.
        assertEquals(0, Tools.getMediaType("/sdcard/DCIM/clip.MP4"));
        assertEquals(0, Tools.getMediaType("movie.mkv"));
        assertEquals(1, Tools.getMediaType("/music/song.Mp3"));
        // The dot in the directory name a.b does not count, because only the extension of the last
        // path segment is used.
        assertEquals(2, Tools.getMediaType("/pics/a.b/photo.jpeg"));
        assertEquals(-1, Tools.getMediaType("/docs/readme.txt"));
        assertEquals(-1, Tools.getMediaType("/docs/noextension"));
        assertEquals(-1, Tools.getMediaType(null));
    }

    @Test
    public void fileNameAndExtension() {
        assertEquals("b.MP4", Tools.getFileName("/a/b.MP4"));
        // A trailing separator is ignored, so the last name is b.
        assertEquals("b", Tools.getFileName("/a/b/"));
        // The extension comes back in lower case.
        assertEquals("mp4", Tools.getFileExtension("/a/B.MP4"));
        // Null comes back when the last segment has no dot, even if a directory name has one, and
        // also when nothing follows the dot.
        assertNull(Tools.getFileExtension("/a.dir/b"));
        assertNull(Tools.getFileExtension("/a/b."));
    }

    @Test
    public void freeSizeOfTheStorageCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = Environment.getExternalStorageDirectory().getPath();
        // Registers 1000 blocks in total, 300 free and 250 available. The free size follows the
        // available count, so with block size B the free size is 250 × B and the total size is
        // 1000 × B.
        ShadowStatFs.registerStats(root, 1000, 300, 250);
        long blockSize = new android.os.StatFs(root).getBlockSize();
        assertEquals(250 * blockSize, Tools.getSdCardFreeSize(1));
        assertEquals(1000 * blockSize, Tools.getSdCardTotalSize(1));
        // No second card: its free size falls back to the first card's.
        assertEquals(250 * blockSize, Tools.getSdCardFreeSize(2));
        // The KB value is the byte count divided by 1024 with integer division.
        assertEquals(250 * blockSize / 1024, Tools.getSdCardFreeSizeKb(1));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, Tools.getSdCardFreeSize(1));
    }

    @Test
    public void gdprTextFromTheAssets() {
        String text = Tools.readGdprText(RuntimeEnvironment.getApplication());
        assertTrue(text.startsWith("Privacy notice\n"));
        assertTrue(text.endsWith("\n"));
    }
}
