/*
 * Robolectric test that seeds media files at two different days through AlbumFixture, starts the
 * scan service and waits for the collage image of the newest day to appear. It then checks the
 * moment and per-day image counts stored in the album database, and that the service's separate
 * process is no longer running.
 */
package com.obsavel.album.service;

import static album.scan.AlbumFixture.addMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsavel.album.vo.MomentsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import album.scan.AlbumDbManager;
import album.scan.AlbumFixture;
import album.util.FileTypeUtil;

@RunWith(RobolectricTestRunner.class)
public class FileScanServiceTest {

    /**
     * The fixture is set up before each test and reset after it, so seeded media and database rows
     * never carry into the next test.
     */
    @Before
    public void setUp() throws Exception {
        AlbumFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        AlbumFixture.reset();
    }

    @Test
    public void scanRecordsTheNewestDayAsAMomentWithItsCollage() throws Exception {
        // Times are in seconds. day2 is three days (3 × 86400 s) later, and b.jpg is 60 s after
        // a.jpg on that same day, so the newest day holds two images and the older day one;
        // formatDate takes milliseconds, hence the × 1000.
        long day1 = 1_700_000_000L;
        long day2 = day1 + 3 * 86400;
        addMedia("DCIM/Camera/old.jpg", day1);
        addMedia("DCIM/Camera/a.jpg", day2);
        addMedia("Pictures/b.jpg", day2 + 60);
        String date = FileTypeUtil.formatDate(day2 * 1000);
        File collage = new File(AlbumFixture.root() + "/Android/data/" + RuntimeEnvironment.getApplication().getPackageName()
                + "/files/moment/moment_" + date + ".jpg");

        FileScanService service = Robolectric.buildService(FileScanService.class).create().get();
        service.onStartCommand(null, 0, 1);
        // Polls at most 300 × 20 ms (about 6 s), idling the main looper each round so posted work
        // can run, and stops as soon as the collage file exists; the extra 100 ms sleep gives the
        // scan time beyond the collage write.
        for (int i = 0; i < 300 && !collage.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        assertTrue(collage.exists());
        MomentsInfo moment = AlbumDbManager.getInstance().queryLatestMoment();
        assertEquals(date, moment.dateStr);
        assertEquals(2, moment.imageCount);
        assertEquals(2, AlbumDbManager.getInstance().queryImageDetailsByDate(date, true).size());
        assertEquals(1, AlbumDbManager.getInstance().queryImageDetailsByDate(FileTypeUtil.formatDate(day1 * 1000), true).size());
        // The scan is expected to have stopped the service registered under the ":service1"
        // process name once it finishes.
        assertFalse(ServiceUtil.isServiceRunning(service, service.getPackageName() + ":service1"));
    }
}
