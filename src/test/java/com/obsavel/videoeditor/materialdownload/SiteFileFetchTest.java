/*
 * Runs the material downloader thread against a local StoreFixture server and checks the result on
 * disk and in application state. Each test seeds the download folder, then fetch starts a
 * SiteFileFetch and waits for it. fetch checks the bean, the application's status map and the
 * material table before reading the finished file. The resume case seeds a 3000-byte partial file
 * and a length file, and has the server cut the next transfer short.
 */
package com.obsavel.videoeditor.materialdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.server.StoreFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** A broken download resumes to the same bytes; a file already whole is finished. */
@RunWith(RobolectricTestRunner.class)
public class SiteFileFetchTest {
    private StoreFixture store;
    private File dir;
    private byte[] rain;

    @Before
    public void setUp() throws Exception {
        store = new StoreFixture(1);
        dir = Files.createTempDirectory("dl").toFile();
        rain = Files.readAllBytes(new File(store.folder, "rain.m4a").toPath());
    }

    @After
    public void tearDown() {
        store.stop();
    }

    private SiteInfoBean bean() {
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = "102";
        bean.materialName = "Rain";
        bean.materialType = 7;
        bean.zipUrl = store.server.getUrl() + "/musicClient/downloadMaterial.htm?materialId=102";
        bean.sFilePath = dir.getPath();
        bean.sFileName = "rain.m4a";
        return bean;
    }

    /**
     * Waits at most 20 seconds for the thread. It expects bean state 3, status 3 stored under
     * material id "102", and exactly one type-7 row in the material table. The finished bytes are
     * read from the download name with "material" appended.
     */
    private byte[] fetch(SiteInfoBean bean) throws Exception {
        SiteFileFetch fetch = new SiteFileFetch(bean);
        fetch.start();
        fetch.join(20000);
        assertEquals(3, bean.state);
        assertEquals(Integer.valueOf(3), VideoEditorApplication.getInstance().getMaterialStatusMap().get("102"));
        assertEquals(1, VideoEditorApplication.getInstance().getDbManager().materialDao.getMaterialsByType(7).size());
        return Files.readAllBytes(new File(dir, "rain.m4amaterial").toPath());
    }

    @Test
    public void brokenDownloadResumesToTheSameBytes() throws Exception {
        Files.write(new File(dir, "rain.m4a").toPath(), Arrays.copyOf(rain, 3000));
        // The .size companion file holds the expected full length as a four-byte int written by
        // DataOutputStream. This tells the downloader how long the whole file is before it
        // resumes.
        DataOutputStream size = new DataOutputStream(new FileOutputStream(new File(dir, "rain.m4a.size")));
        size.writeInt(rain.length);
        size.close();
        // The resumed transfer (from 2990, after the 10-byte rollback) drops 10 bytes before the end.
        store.server.cutNextDownloadAfter(2000);
        assertArrayEquals(rain, fetch(bean()));
    }

    @Test
    public void fileAlreadyWholeOnDiskIsFinished() throws Exception {
        Files.write(new File(dir, "rain.m4a").toPath(), rain);
        assertArrayEquals(rain, fetch(bean()));
    }
}
