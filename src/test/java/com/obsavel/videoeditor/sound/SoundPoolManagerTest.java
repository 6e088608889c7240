/*
 * Exercises the sound pool wrapper under Robolectric. Creating a manager makes it the singleton,
 * and asset and file-path sounds load into clips. Playing a path clip is seen by the shadow pool,
 * and loading one asset 201 times still returns a clip.
 */
package com.obsavel.videoeditor.sound;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolManagerTest {

    @Test
    public void loadsAssetSoundsAndPlaysThem() {
        SoundPoolManager manager = new SoundPoolManager(8);
        assertSame(manager, SoundPoolManager.getInstance());
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertNotNull(manager.loadFromAssets(resources, "take_picture.m4a"));
        String path = "/sdcard/sounds/record_stop.m4a";
        SoundClip clip = manager.loadFromPath(path);
        // The assertion reads the shadow of the manager's own soundPool field by the same path
        // string, so the clip must play through that pool. The path does not have to exist on
        // disk.
        clip.play();
        assertTrue(shadowOf(manager.soundPool).wasPathPlayed(path));
    }

    @Test
    public void aFullSoundTableDoesNotThrow() {
        SoundPoolManager manager = new SoundPoolManager(8);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        SoundClip last = null;
        // The test name says these repeated loads of one asset fill the sound table. Only a
        // non-null last clip and the absence of an exception are required.
        for (int i = 0; i < 201; i++) {
            last = manager.loadFromAssets(resources, "record_start.m4a");
        }
        assertNotNull(last);
    }
}
