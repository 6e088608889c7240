/*
 * Exercises FxManager, which builds filter effects by numeric id and keeps them in static caches.
 * There is one instance per id for the shader filters, separate caches keyed by file path for u3d
 * effects and for subtitle u3d effects, and a single theme player slot. setUp clears these caches
 * and the screen size, so each test starts empty. Other tests cover the lookup tables behind the
 * filter catalogue and the picture-in-picture themes, the parsing of theme config.json files
 * written to disk by the write helper, and the value sequence of getAllValuesAppear.
 */
package com.obsavel.videoeditor.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;


import app.overlay.U3dFx;
import app.preview.PreviewView;

import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.entity.U3dThemeEffectEntity;
import com.obsavel.videoeditor.entity.U3dThemeEntity;
import com.xcamera.bvideo.cam.R;

import hl.productor.fxlib.FxBase;
import hl.productor.fxlib.filter.BeautyFilter;
import hl.productor.fxlib.filter.DissolveMosaicFilter;
import hl.productor.fxlib.filter.Fx2016Filter;
import hl.productor.fxlib.filter.Fx47Filter;
import hl.productor.fxlib.filter.Fx4Filter;
import hl.productor.fxlib.filter.Fx5Filter;
import hl.productor.fxlib.filter.MosaicWipeFilter;
import hl.productor.fxlib.filter.OriginalFilter;
import hl.productor.fxlib.filter.RawShaderFilter;
import hl.productor.fxlib.filter.SectorWipeFilter;
import hl.productor.fxlib.filter.SepiaFilter;
import hl.productor.fxlib.filter.ThemeFilter;
import hl.productor.fxlib.filter.ThemePlayerFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.xvideo.videoeditor.database.FxTitleEntity;

import render.theme.player.ThemePlayer;

@RunWith(RobolectricTestRunner.class)
public class FxManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FxManager.resetFxManager();
        FxManager.clearU3dFxCache();
        FxManager.clearSubtitleFxCache();
        // A screen size of 0 × 0 makes sized effects fall back to the preview output size, as the
        // sized-effects test shows.
        FxManager.setScreenSize(0, 0);
    }

    /**
     * Writes UTF-8 text to the path, creating its parent directories first, and returns the path
     * so it can be passed straight to FxManager.
     */
    private static String write(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return path;
    }

    @Test
    public void getFxInstanceCachesOneEffectPerIdWithTheClassOfItsGroup() {
        FxBase sepia = FxManager.getFxInstance(context, 25);
        assertTrue(sepia instanceof SepiaFilter);
        // Asking again for the same id returns the cached instance.
        assertSame(sepia, FxManager.getFxInstance(context, 25));
        assertTrue(FxManager.getFxInstance(context, 48) instanceof BeautyFilter);
        assertTrue(FxManager.getFxInstance(context, 2012) instanceof DissolveMosaicFilter);
        assertTrue(FxManager.getFxInstance(context, 2014) instanceof SectorWipeFilter);
        assertTrue(FxManager.getFxInstance(context, 2003) instanceof MosaicWipeFilter);
        // Ids 2003 and 2013 resolve to one shared instance.
        assertSame(FxManager.getFxInstance(context, 2003), FxManager.getFxInstance(context, 2013));
        FxManager.setScreenSize(640, 360);
        assertTrue(FxManager.getFxInstance(context, 22) instanceof ThemeFilter);
        // Ids 5 and 20 share one cached instance while 21 gets a separate one, so different ids
        // can map to the same cache entry.
        assertSame(FxManager.getFxInstance(context, 5), FxManager.getFxInstance(context, 20));
        assertNotSame(FxManager.getFxInstance(context, 5), FxManager.getFxInstance(context, 21));
    }

    @Test
    public void unknownIdGivesTheOriginalOnlyOnceItWasAskedFor() {
        // Unknown id 46 gives null while no original filter is cached. Once id 0 has been
        // requested, the same id 46 returns that cached original.
        assertNull(FxManager.getFxInstance(context, 46));
        FxBase original = FxManager.getFxInstance(context, 0);
        assertTrue(original instanceof OriginalFilter);
        assertSame(original, FxManager.getFxInstance(context, 46));
    }

    @Test
    public void rawShaderIdsEachLoadTheirOwnResource() {
        RawShaderFilter georgia = (RawShaderFilter) FxManager.getFxInstance(context, 1001);
        RawShaderFilter polaroid = (RawShaderFilter) FxManager.getFxInstance(context, 1002);
        // Each RawShaderFilter loads its source from its own resource, so ids 1001 and 1002 differ
        // in content.
        assertTrue(georgia.source.contains("georgia"));
        assertTrue(polaroid.source.contains("polaroid"));
        assertSame(polaroid, FxManager.getFxInstance(context, 1002));
        RawShaderFilter shanbai = (RawShaderFilter) FxManager.getFxInstance(context, 2004);
        RawShaderFilter shanbaiAlt = (RawShaderFilter) FxManager.getFxInstance(context, 2005);
        // Ids 2004 and 2005 get separate instances built from the same shader source.
        assertNotSame(shanbai, shanbaiAlt);
        assertEquals(shanbai.source, shanbaiAlt.source);
    }

    @Test
    public void sizedEffectsTakeThePreviewSizeUnlessOneIsSet() {
        // Static preview output size, which sized effects take while no screen size is set.
        PreviewView.videoOutWidth = 720;
        PreviewView.videoOutHeight = 1280;
        Fx4Filter text = (Fx4Filter) FxManager.getFxInstance(context, 4);
        assertEquals(720, text.width);
        assertEquals(1280, text.height);
        // Creating the effect also stored the preview width as the screen width.
        assertEquals(720, FxManager.screenWidth);

        FxManager.setScreenSize(1080, 1920);
        assertEquals(1080, ((Fx2016Filter) FxManager.getFxInstance(context, 2016)).width);
        // Setting the screen size also updates the static output sizes of the effect classes. The
        // Fx4Filter made earlier keeps its 720 width.
        assertEquals(1080, Fx5Filter.outputWidth);
        assertEquals(1920, Fx2016Filter.outputHeight);
        assertEquals(1080, Fx47Filter.outputWidth);
        assertEquals(720, text.width);
    }

    @Test
    public void resetReleasesAndDropsTheCachedEffects() {
        FxManager.setScreenSize(640, 360);
        Fx4Filter text = (Fx4Filter) FxManager.getFxInstance(context, 4);
        Fx5Filter sticker = (Fx5Filter) FxManager.getFxInstance(context, 5);
        Fx2016Filter subtitle = (Fx2016Filter) FxManager.getFxInstance(context, 2016);
        ThemeFilter theme = (ThemeFilter) FxManager.getFxInstance(context, 22);
        FxBase sepia = FxManager.getFxInstance(context, 25);
        FxBase georgia = FxManager.getFxInstance(context, 1001);

        // Reset releases each cached effect, destroying the subtitle one instead, and drops it, so
        // later requests build new instances.
        FxManager.resetFxManager();
        assertTrue(text.released);
        assertTrue(sticker.released);
        assertTrue(subtitle.destroyed);
        assertTrue(theme.released);
        assertNotSame(text, FxManager.getFxInstance(context, 4));
        assertNotSame(sepia, FxManager.getFxInstance(context, 25));
        assertNotSame(georgia, FxManager.getFxInstance(context, 1001));
    }

    @Test
    public void initAlsoReleasesBothU3dCaches() throws Exception {
        String dir = context.getCacheDir() + "/u3d/";
        U3dFx fx = FxManager.getFxFromU3dPath(write(dir + "a.u3d", "a"));
        U3dFx sub = FxManager.getSubtitleFx(write(dir + "b.u3d", "b"), 2);
        FxBase sepia = FxManager.getFxInstance(context, 25);

        // initFxManager clears the id cache and also releases the u3d and subtitle caches.
        FxManager.initFxManager();
        assertTrue(fx.released);
        assertTrue(sub.released);
        assertNotSame(fx, FxManager.getFxFromU3dPath(dir + "a.u3d"));
        assertNotSame(sepia, FxManager.getFxInstance(context, 25));
    }

    @Test
    public void catalogueListsNoneThenTheFiltersInDisplayOrderWithVipLocks() {
        List<FilterItem> list = FxManager.getFxTypeList(context);
        // The list has 32 entries: the none entry first, then the filters in display order.
        assertEquals(32, list.size());
        assertEquals(R.drawable.fx_none, list.get(0).imageRes);
        assertEquals(context.getString(R.string.editor_fx_type_none), list.get(0).title);
        assertEquals(R.drawable.fx_xproii, list.get(1).imageRes);
        assertEquals(context.getString(R.string.editor_fx_type_xproii), list.get(1).title);
        assertEquals(R.drawable.fx_standardemboss, list.get(31).imageRes);
        int[] locks = new int[32];
        for (int i = 0; i < 32; i++) {
            locks[i] = list.get(i).lockType;
        }
        int[] expected = new int[32];
        expected[3] = 1; // Sierra
        expected[4] = 1; // Earlybird
        expected[5] = 1; // Nashville
        assertArrayEquals(expected, locks);

        // Once the user is subscribed, no entry is locked.
        SettingsUtil.setSubscribed(context, true);
        for (FilterItem item : FxManager.getFxTypeList(context)) {
            assertEquals(0, item.lockType);
        }
    }

    @Test
    public void catalogueFieldsAndCodes() {
        // Index 100 maps to id 48, and index 32 has no id, so it gives -1.
        assertEquals(48, FxManager.mapFxIndexToId(100));
        assertEquals(-1, FxManager.mapFxIndexToId(32));
        // Column 4 of an output row holds a name string, while column 0 is read as a number. An
        // unknown id such as 999 gives 0.
        assertEquals("OUTPUT_FX_SIERRA", FxManager.getFxOutputRawValue(40, 4));
        assertEquals(8, FxManager.getFxOutputValue(40, 0).intValue());
        assertEquals(0, FxManager.getFxOutputValue(999, 1).intValue());
        assertEquals(7, FxManager.getFxAspectType(47));
        assertEquals(0, FxManager.getFxAspectType(1003));
        assertEquals(1, FxManager.getFxAspectType(2008));
        assertEquals(17, FxManager.getFxSubtypeId(2012));
        assertEquals(0, FxManager.getFxSubtypeId(2013));
    }

    @Test(expected = NumberFormatException.class)
    public void eventNamesCannotBeReadAsNumbers() {
        // Column 3 holds text that getFxOutputValue cannot parse as an integer.
        FxManager.getFxOutputValue(40, 3);
    }

    @Test
    public void pipThemeTable() {
        assertEquals(60003, FxManager.toFxThemeId(3));
        assertEquals(0, FxManager.toFxThemeId(0));
        // Column 2 holds string resource ids and columns 3 and 4 hold names. Theme 60002 uses the
        // position string of 60009.
        assertEquals(R.string.pinp_theme_inside_position_60001, FxManager.getThemeConfigValue(60001, 2));
        assertEquals(R.string.pinp_theme_inside_position_60009, FxManager.getFxResourceInt(60002, 2).intValue());
        assertEquals("LOVE", FxManager.getThemeConfigString(60002, 3));
        assertEquals("TV", FxManager.getThemeConfigString(60003, 4));
        assertEquals(R.drawable.pip_icon_none, FxManager.getFxResourceInt(0, 1).intValue());
        assertEquals("CLICK_EDITOR_SCREEN_3DTHEME_NONE", FxManager.getThemeConfigString(60077, 3));
        assertEquals("0", FxManager.getThemeConfigString(60001, 7));
        assertEquals(8, FxManager.toFxSortIndex(4));
        assertEquals(-1, FxManager.toFxSortIndex(11));
    }

    @Test(expected = NumberFormatException.class)
    public void themeNamesCannotBeReadAsNumbers() {
        // Column 3 holds a name, so reading it as a resource int throws.
        FxManager.getFxResourceInt(60001, 3);
    }

    @Test
    public void loadU3dThemeReadsTheConfigWithTimesInSeconds() throws Exception {
        String dir = FileManager.getThemePinpDir() + "60003material/";
        // Single-quoted JSON with times in milliseconds. They come back in seconds, so 2500
        // becomes 2.5 and clip_duration [1500, 4000] becomes [1.5, 4.0].
        write(dir + "config.json", "{'effectList':["
                + "{'type':3,'duration':2500,'start_time':0,'end_time':2500,'path':'open.u3d',"
                + "'text_wh_ratio':2.5,'text_color':'#FF0000','is_append_clip':1},"
                + "{'type':1,'duration':1000,'start_time':2500,'end_time':3500,'path':'body.u3d',"
                + "'text_color':'#00FF00','is_water':1}],"
                + "'musicConfig':'m.aac','moveType':2,'clip_duration':[1500,4000],'supportSizes':[1,3]}");
        U3dThemeEntity theme = FxManager.loadU3dTheme(60003);
        assertEquals(60003, theme.fxThemeId);
        // The theme path is the pinp theme directory plus the id and material/, and each effect
        // path is resolved against it.
        assertEquals(dir, theme.u3dThemePath);
        assertTrue(theme.clipStartFlag);
        assertFalse(theme.clipEndFlag);
        U3dThemeEffectEntity open = theme.u3dThemeEffectArr.get(0);
        assertEquals(2.5f, open.duration, 0f);
        assertEquals(2.5f, open.gVideoEndTime, 0f);
        assertEquals(dir + "open.u3d", open.u3dEffectPath);
        assertEquals(Color.RED, open.textColor);
        assertEquals(2.5f, open.textWhRatio, 0f);
        assertTrue(open.isAppendClip);
        U3dThemeEffectEntity body = theme.u3dThemeEffectArr.get(1);
        assertEquals(3.5f, body.gVideoEndTime, 0f);
        assertEquals(Color.WHITE, body.textColor);
        assertTrue(body.isWater);
        assertEquals("m.aac", theme.musicConfig);
        assertEquals(2, theme.moveType);
        assertArrayEquals(new float[]{1.5f, 4f}, theme.clipDuration, 0f);
        assertArrayEquals(new int[]{1, 3}, theme.supportSize);

        // With no config written for 60099, loading it gives null.
        assertNull(FxManager.loadU3dTheme(60099));
    }

    @Test
    public void u3dCachesKeepOneElementPerPathInTheScreenAspect() throws Exception {
        String dir = context.getCacheDir() + "/u3d/";
        String a = write(dir + "a.u3d", "a");
        String b = write(dir + "b.u3d", "b");
        // A missing file or an empty path gives null instead of an effect.
        assertNull(FxManager.getFxFromU3dPath(dir + "missing.u3d"));
        assertNull(FxManager.getSubtitleFx("", 1));

        FxManager.setScreenSize(1080, 1920);
        U3dFx fx = FxManager.getFxFromU3dPath(a);
        // The aspect is the current screen width over height: 1080 / 1920 = 0.5625, which is 9/16.
        assertEquals(9f / 16f, fx.getAspect(), 0f);
        FxManager.setScreenSize(1920, 1080);
        // A cached path returns the same element, with its aspect updated to the new screen size.
        assertSame(fx, FxManager.getFxFromU3dPath(a));
        assertEquals(16f / 9f, fx.getAspect(), 0f);

        U3dFx sub = FxManager.getSubtitleFx(b, 2);
        assertEquals(2, sub.mode);
        FxManager.setScreenSize(1000, 1000);
        // getSubtitleFxAspect returns the cached element for the path even when given another
        // mode, and sets its aspect to 1000 / 1000 = 1.
        assertSame(sub, FxManager.getSubtitleFxAspect(b, 5));
        assertEquals(1f, sub.getAspect(), 0f);

        // Clearing one path releases only that subtitle element, so the next request for it builds
        // a new one.
        FxManager.clearSubtitleFxFromU3dPath(b);
        assertTrue(sub.released);
        assertNotSame(sub, FxManager.getSubtitleFx(b, 2));
        FxManager.clearU3dFxCache();
        assertTrue(fx.released);
    }

    @Test
    public void themePlayerSlotKeepsOnePathAndClosesThePrevious() throws Exception {
        // A null path gives null.
        assertNull(FxManager.getFxByPath(null, 1, 1));
        FxBase first = FxManager.getFxByPath("/themes/Theme1", 640, 360);
        // Paths are matched ignoring case, and the size arguments do not matter, so the cached
        // filter comes back.
        assertSame(first, FxManager.getFxByPath("/THEMES/theme1", 100, 100));
        // The filter's private theme field holds the ThemePlayer, which is read by reflection.
        Field theme = ThemePlayerFilter.class.getDeclaredField("theme");
        theme.setAccessible(true);
        ThemePlayer player = (ThemePlayer) theme.get(first);

        // A different path replaces the slot and releases the previous player.
        FxBase second = FxManager.getFxByPath("/themes/Theme2", 640, 360);
        assertNotSame(first, second);
        assertTrue(player.released);
        assertEquals("/themes/Theme2", ((ThemePlayer) theme.get(second)).path);
    }

    @Test
    public void buildFxTitleEntityPerThemeKind() throws Exception {
        // Theme 0 gets no move and no transition.
        FxTitleEntity none = FxManager.buildFxTitleEntity(0, 0, null, false, true, 0, 0);
        assertEquals(FxTitleEntity.Move.NONE, none.getMove());
        assertEquals(FxTitleEntity.Trans.NONE, none.getTrans());
        // Theme 1 returns the shared FxTitleEntity singleton, filled with a RANDOM move, a FADE
        // transition, a preloaded music file and the given index.
        FxTitleEntity builtIn = FxManager.buildFxTitleEntity(1, 2, null, true, false, 0, 0);
        assertSame(FxTitleEntity.getFxTitleEntityInstance(), builtIn);
        assertEquals(FxTitleEntity.Move.RANDOM, builtIn.getMove());
        assertEquals(FxTitleEntity.Trans.FADE, builtIn.getTrans());
        assertEquals("music_preload_romantic_moonlight.aac", builtIn.musicConfig);
        assertEquals(2, builtIn.index);

        String dir = FileManager.getThemeDir() + "nature/";
        // The config has two sizes, 1:1 and 16:9, each with its own picture sequence. The particle
        // files are resolved against the theme directory.
        write(dir + "config.json", "{'sizefold':['1:1','16:9'],"
                + "'size16':{'picSequence':['a.png','b.png']},'size1':{'picSequence':['c.png']},"
                + "'musicConfig':'nature.aac','trans':'FADE','move':'ALLLEFT',"
                + "'particle':'p.png','particleV':'p.vs','particleF':'p.fs','particleConfig':'p.json'}");
        // With the fourth argument false and a 1920 × 1080 size, the 16:9 sequence is chosen. With
        // that argument true, the 1:1 sequence is chosen.
        FxTitleEntity wide = FxManager.buildFxTitleEntity(3, 0, null, false, true, 1920, 1080);
        assertEquals(16, wide.foldSize);
        assertEquals(dir, wide.themeFilePath);
        assertEquals(Arrays.asList("a.png", "b.png"), Arrays.asList(wide.picSequence));
        assertEquals("nature.aac", wide.musicConfig);
        assertEquals(FxTitleEntity.Trans.FADE, wide.getTrans());
        assertEquals(FxTitleEntity.Move.ALLLEFT, wide.getMove());
        assertEquals(dir + "p.png", wide.particle);
        assertEquals(dir + "p.fs", wide.particleFS);
        FxTitleEntity square = FxManager.buildFxTitleEntity(3, 0, null, true, true, 1920, 1080);
        assertEquals(1, square.foldSize);
        assertEquals(Arrays.asList("c.png"), Arrays.asList(square.picSequence));

        String own = context.getCacheDir() + "/mytheme/";
        write(own + "config.json", "{'sizefold':['1:1'],'size1':{'picSequence':['d.png']},'musicConfig':'x.aac'}");
        // A downloaded theme id reads its config from the given directory, and with no trans key
        // in the config it gets SHANBAI.
        FxTitleEntity downloaded = FxManager.buildFxTitleEntity(30001, 0, own, false, true, 500, 500);
        assertEquals(own, downloaded.themeFilePath);
        assertEquals(FxTitleEntity.Trans.SHANBAI, downloaded.getTrans());

        // An unknown theme id gives an entity reset to id 0 with no move.
        FxTitleEntity unknown = FxManager.buildFxTitleEntity(11, 0, null, false, true, 0, 0);
        assertEquals(0, unknown.fxThemeId);
        assertEquals(FxTitleEntity.Move.NONE, unknown.getMove());
    }

    @Test
    public void getAllValuesAppearShufflesWholeGroupsAndSkips999() {
        // Asking for 7 values with 3 gives two whole groups of 1 to 3, shuffled, followed by one
        // leftover value that is 1 or 2.
        int[] values = FxManager.getAllValuesAppear(7, 3);
        assertEquals(7, values.length);
        int[] groups = Arrays.copyOf(values, 6);
        Arrays.sort(groups);
        assertArrayEquals(new int[]{1, 1, 2, 2, 3, 3}, groups);
        assertTrue(values[6] == 1 || values[6] == 2);
        // Requesting 5 values with 0 as the second argument yields only {1}.
        assertArrayEquals(new int[]{1}, FxManager.getAllValuesAppear(5, 0));

        // No value is 999, and the largest of the 1000 sorted values is 1001, one more than the
        // count. The skipped 999 is therefore made up by a value above 1000.
        int[] big = FxManager.getAllValuesAppear(1000, 1000);
        Arrays.sort(big);
        assertTrue(Arrays.binarySearch(big, 999) < 0);
        assertEquals(1001, big[999]);
    }
}
