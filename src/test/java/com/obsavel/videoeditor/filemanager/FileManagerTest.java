/*
 * Checks that when the app folder name is already taken under the storage root, FileManager picks
 * the next free numbered name, creates that directory and keeps using it on later calls.
 */
package com.obsavel.videoeditor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @After
    public void tearDown() {
        // The chosen name is stored in a static field, so it is restored here for the tests that
        // run after this one.
        ReflectionHelpers.setStaticField(FileManager.class, "folderName", "1VCamera");
    }

    @Test
    public void aTakenFolderNameMovesTheAppFolderToTheNextFreeNameForGood() throws Exception {
        File root = new File(FileManager.getStorageRoot());
        root.mkdirs();
        // Plain files now hold the names 1VCamera and 1VCamera_2, so the next free name is
        // 1VCamera_3.
        assertTrue(new File(root, "1VCamera").createNewFile());
        assertTrue(new File(root, "1VCamera_2").createNewFile());

        String base = FileManager.getAppBaseDir();
        assertEquals(FileManager.getStorageRoot() + File.separator + "1VCamera_3" + File.separator, base);
        assertTrue(new File(base).isDirectory());
        assertEquals(base, FileManager.getAppBaseDir());
    }
}
