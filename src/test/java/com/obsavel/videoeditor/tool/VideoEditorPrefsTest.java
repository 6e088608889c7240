/*
 * Checks the preference helpers against the Robolectric application's preferences. Resolution keys
 * are built from an index and a codec flag. A numeric getter falls back to its default on
 * unreadable text. A first-run flag answers true once. A counter shows the export rating prompt
 * periodically until it is set off.
 */
package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dpiKeysCarryTheIndexAndTheCodecFlag() {
        VideoEditorPrefs.setSelectVideoDpi(context, "1280*720", 2, true);
        VideoEditorPrefs.setSelectPhotoDpi(context, "4000*3000", 2, true);
        // The key carries the index and the codec flag: other combinations stay empty.
        assertEquals("1280*720", VideoEditorPrefs.getSelectVideoDpi(context, 2, true));
        assertEquals("", VideoEditorPrefs.getSelectVideoDpi(context, 2, false));
        assertEquals("4000*3000", VideoEditorPrefs.getSelectPhotoDpi(context, 2, true));
    }

    @Test
    public void unreadableNumbersGiveTheDefault() {
        VideoEditorPrefs.putString(context, "export_type", "abc");
        // The stored text "abc" cannot be parsed as a number, so getExportType returns the passed
        // default of 5 instead of failing.
        assertEquals(5, VideoEditorPrefs.getExportType(context, 5));
    }

    @Test
    public void slideSettingTipOnlyOnFirstRun() {
        assertTrue(VideoEditorPrefs.checkSlideSettingFirstRun(context));
        assertFalse(VideoEditorPrefs.checkSlideSettingFirstRun(context));
    }

    @Test
    public void exportEvaluationEveryFifthExport() {
        // The prompt comes every fifth export, counting from the first call, so calls 1, 6 and 11
        // return true. The ten calls after the first therefore give two. Storing -1 through
        // setExportEvaluateTips stops the prompt.
        assertTrue(VideoEditorPrefs.shouldShowExportEvaluate(context));
        int shown = 0;
        for (int i = 0; i < 10; i++) {
            if (VideoEditorPrefs.shouldShowExportEvaluate(context)) {
                shown++;
            }
        }
        assertEquals(2, shown);
        VideoEditorPrefs.setExportEvaluateTips(context, -1);
        assertFalse(VideoEditorPrefs.shouldShowExportEvaluate(context));
    }
}
