/*
 * Checks that the moment collage generator writes a JPEG at the configured screen width under the
 * app's external moment folder. It also checks the helpers for loading a scaled thumbnail and for
 * choosing a sample size. Inputs are fixture media files, and AlbumConfig's static fields are set
 * before generation because the asserted path and width depend on them.
 */
package album.scan;

import static album.scan.AlbumFixture.addMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.album.vo.ImageDetailInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import album.config.AlbumConfig;

@RunWith(RobolectricTestRunner.class)
public class MomentImageGeneratorTest {

    @Before
    public void setUp() throws Exception {
        AlbumFixture.setUp();
    }

    @After
    public void tearDown() throws Exception {
        AlbumFixture.reset();
    }

    @Test
    public void collageIsSavedAtScreenWidthUnderTheMomentFolder() throws Exception {
        // screenWidth 300 becomes the saved image's width, and packageName forms part of the
        // output path.
        AlbumConfig.screenWidth = 300;
        AlbumConfig.packageName = RuntimeEnvironment.getApplication().getPackageName();
        List<ImageDetailInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageDetailInfo info = new ImageDetailInfo();
            info.path = addMedia("DCIM/Camera/" + i + ".jpg", i).getAbsolutePath();
            list.add(info);
        }
        // The date string becomes part of the file name, after moment_.
        String path = new MomentImageGenerator(RuntimeEnvironment.getApplication()).createMomentImage(list, "2026-03-04");
        assertNotNull(path);
        assertTrue(path.endsWith("/Android/data/" + AlbumConfig.packageName + "/files/moment/moment_2026-03-04.jpg"));
        assertTrue(new File(path).length() > 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(300, options.outWidth);
    }

    @Test
    public void thumbnailIsScaledToTheWantedWidth() throws Exception {
        ImageDetailInfo info = new ImageDetailInfo();
        info.path = addMedia("DCIM/Camera/a.jpg", 1).getAbsolutePath();
        Bitmap bitmap = MomentImageGenerator.loadScaledBitmap(info, 20);
        assertNotNull(bitmap);
        assertEquals(20, bitmap.getWidth());
        // An info with no path yields null rather than an exception.
        assertNull(MomentImageGenerator.loadScaledBitmap(new ImageDetailInfo(), 20));
        // A 4000 by 1000 source for a 270 by 270 target gives a sample size of 6.
        assertEquals(6, MomentImageGenerator.calculateInSampleSize(4000, 1000, 270, 270));
    }
}
