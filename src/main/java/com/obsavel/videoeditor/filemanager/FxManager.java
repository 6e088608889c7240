/*
 * Hands out video filter and transition objects by numeric id, keeping one instance of each in
 * static fields so repeated lookups reuse the same object until resetFxManager or initFxManager
 * drops them. Table methods map a picker position to a filter id and a filter id to its icon,
 * title, label strings, aspect type and lock flag, and getFxTypeList turns these into the picker
 * list. Overlay effects loaded from files are cached per path in two maps, and each gets an aspect
 * bucket derived from screenWidth and screenHeight, which setScreenSize sets or getFxInstance
 * fills from the preview output. Theme directories are read from their config.json into
 * U3dThemeEntity and FxTitleEntity objects, and getAllValuesAppear produces shuffled number
 * sequences.
 */
package com.obsavel.videoeditor.filemanager;

import android.content.Context;
import android.graphics.Color;

import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.entity.FilterItem;
import com.obsavel.videoeditor.entity.U3dThemeEffectEntity;
import com.obsavel.videoeditor.entity.U3dThemeEntity;
import com.obsavel.videoeditor.io.TextFileReader;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import hl.productor.fxlib.filter.AmaroFilter;
import hl.productor.fxlib.filter.BeautyFilter;
import hl.productor.fxlib.filter.BrannanFilter;
import hl.productor.fxlib.filter.DissolveMosaicFilter;
import hl.productor.fxlib.filter.EarlybirdFilter;
import hl.productor.fxlib.filter.EmbossFilter;
import hl.productor.fxlib.filter.Filter1977;
import hl.productor.fxlib.filter.Fx12Filter;
import hl.productor.fxlib.filter.Fx13Filter;
import hl.productor.fxlib.filter.Fx19Filter;
import hl.productor.fxlib.filter.Fx1Filter;
import hl.productor.fxlib.filter.Fx2001Filter;
import hl.productor.fxlib.filter.Fx2015Filter;
import hl.productor.fxlib.filter.Fx2016Filter;
import hl.productor.fxlib.filter.ThemeFilter;
import hl.productor.fxlib.filter.Fx27Filter;
import hl.productor.fxlib.filter.Fx2Filter;
import hl.productor.fxlib.filter.Fx3Filter;
import hl.productor.fxlib.filter.Fx47Filter;
import hl.productor.fxlib.filter.Fx4Filter;
import hl.productor.fxlib.filter.Fx5Filter;
import hl.productor.fxlib.filter.ThemePlayerFilter;
import hl.productor.fxlib.filter.GeorgiaFilter;
import hl.productor.fxlib.filter.HdrFilter;
import hl.productor.fxlib.filter.HefeFilter;
import hl.productor.fxlib.filter.HudsonFilter;
import hl.productor.fxlib.filter.JapanStyleFilter;
import hl.productor.fxlib.filter.LomoFilter;
import hl.productor.fxlib.filter.LookupFilter;
import hl.productor.fxlib.filter.LordKevinFilter;
import hl.productor.fxlib.filter.MonochromeFilter;
import hl.productor.fxlib.filter.MosaicWipeFilter;
import hl.productor.fxlib.filter.MostCommonColorFilter;
import hl.productor.fxlib.filter.NashvilleFilter;
import hl.productor.fxlib.filter.OldTvFilter;
import hl.productor.fxlib.filter.OriginalFilter;
import hl.productor.fxlib.filter.PinkFilter;
import hl.productor.fxlib.filter.PolaroidFilter;
import hl.productor.fxlib.filter.RawShaderFilter;
import hl.productor.fxlib.filter.RechoFilter;
import hl.productor.fxlib.filter.RiseFilter;
import hl.productor.fxlib.filter.SaharaFilter;
import hl.productor.fxlib.filter.SectorWipeFilter;
import hl.productor.fxlib.filter.SepiaFilter;
import hl.productor.fxlib.filter.SepiaToneFilter;
import hl.productor.fxlib.filter.SierraFilter;
import hl.productor.fxlib.filter.SketchFilter;
import hl.productor.fxlib.filter.SutroFilter;
import hl.productor.fxlib.filter.ToasterFilter;
import hl.productor.fxlib.filter.ToneCurveFilter;
import hl.productor.fxlib.filter.ValenciaFilter;
import hl.productor.fxlib.filter.VignetteFilter;
import hl.productor.fxlib.filter.WaldenFilter;
import hl.productor.fxlib.filter.XproIIFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.FxTitleEntity;

/**
 * 特技实例与配置管理工具类
 */
public class FxManager {

    /**
     * Screen size in pixels, shared by every size-dependent part of this class. It stays zero
     * until setScreenSize runs or getFxInstance copies PreviewView's output size in while building
     * a size-taking filter. getSubtitleFxAspect and getFxFromU3dPath divide width by height to
     * pick an aspect bucket. With both still zero the float division gives NaN, every bucket
     * comparison is false, and the 16:9 bucket is used. A zero height with a non-zero width gives
     * infinity and lands in the same bucket.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Path that the current pathFx was built from. getFxByPath compares it case-insensitively, so
     * two paths that differ only in letter case reuse the same element.
     */
    private static String lastFxPath;

    /**
     * Each cachedFx field holds the single instance getFxInstance creates for the id in its name,
     * built on the first request and returned on every later one. Two ids bend that rule: id 20
     * returns cachedFx5, the same object as id 5, and id 21 keeps a separate Fx5Filter in
     * cachedFx21. There is no field for id 46, which getFxInstance has no case for.
     */
    static OriginalFilter cachedFx0;
    static Fx1Filter cachedFx1;
    static Fx2Filter cachedFx2;
    static Fx3Filter cachedFx3;
    static Fx4Filter cachedFx4;
    static Fx5Filter cachedFx5;
    static SepiaToneFilter cachedFx6;
    static SketchFilter cachedFx7;
    static GeorgiaFilter cachedFx8;
    static SaharaFilter cachedFx9;
    static PolaroidFilter cachedFx10;
    static RechoFilter cachedFx11;
    static Fx12Filter cachedFx12;
    static Fx13Filter cachedFx13;
    static MonochromeFilter cachedFx14;
    static LookupFilter cachedFx15;
    static VignetteFilter cachedFx16;
    static ToneCurveFilter cachedFx17;
    static MostCommonColorFilter cachedFx18;
    static Fx19Filter cachedFx19;
    static Fx5Filter cachedFx21;
    static ThemeFilter cachedFx22;
    static PinkFilter cachedFx23;
    static JapanStyleFilter cachedFx24;
    static SepiaFilter cachedFx25;
    static EmbossFilter cachedFx26;
    static Fx27Filter cachedFx27;
    static HdrFilter cachedFx28;
    static OldTvFilter cachedFx29;
    static NashvilleFilter cachedFx30;
    static LordKevinFilter cachedFx31;
    static Filter1977 cachedFx32;
    static XproIIFilter cachedFx33;
    static WaldenFilter cachedFx34;
    static LomoFilter cachedFx35;
    static ValenciaFilter cachedFx36;
    static AmaroFilter cachedFx37;
    static HudsonFilter cachedFx38;
    static RiseFilter cachedFx39;
    static SierraFilter cachedFx40;
    static BrannanFilter cachedFx41;
    static EarlybirdFilter cachedFx42;
    static SutroFilter cachedFx43;
    static ToasterFilter cachedFx44;
    static HefeFilter cachedFx45;
    static Fx47Filter cachedFx47;
    static BeautyFilter cachedFx48;

    /**
     * Shader filters for ids 1001 to 1006, each loaded once by fxLoader from the raw resource of
     * the matching name and kept until resetFxManager clears it.
     */
    static RawShaderFilter rawFxGeorgia, rawFxPolaroid, rawFxRetro, rawFxSepia, rawFxSketch, rawFxSahara;

    /**
     * Shader transitions for ids 2002 and 2004 to 2011, loaded the same way. rawFxShanbai and
     * rawFxShanbaiAlt are separate objects loaded from the same shanbai resource, and
     * rawFxFlashBlack and rawFxFlashBlackFade are separate objects from flashblack, so the two ids
     * in each pair never share one instance.
     */
    static RawShaderFilter rawFxBillboard, rawFxShanbai, rawFxDissolve, rawFxSlideRl,
            rawFxFlashBlack, rawFxZoomIn, rawFxSlideLr, rawFxShanbaiAlt, rawFxFlashBlackFade;

    /**
     * Class-built transitions for ids 2001 and 2012 to 2016. cachedFx2013 is also what id 2003
     * returns, so those two ids share one MosaicWipeFilter, and whichever is asked for first
     * creates it.
     */
    static Fx2001Filter cachedFx2001;
    static DissolveMosaicFilter cachedFx2012;
    static MosaicWipeFilter cachedFx2013;
    static SectorWipeFilter cachedFx2014;
    static Fx2015Filter cachedFx2015;
    static Fx2016Filter cachedFx2016;

    /**
     * The one theme player kept at a time. getFxByPath releases and replaces it whenever a path
     * other than lastFxPath is requested.
     */
    static ThemePlayerFilter pathFx;
    /**
     * Overlay effects keyed by file path, filled by getFxFromU3dPath and emptied by
     * clearU3dFxCache or initFxManager. The map is created lazily and is null until the first
     * lookup.
     */
    static HashMap<String, app.overlay.U3dFx> u3dFxCache;
    /**
     * Subtitle overlay effects keyed by file path. getSubtitleFx and getSubtitleFxAspect both read
     * and fill this one map, so whichever method sees a path first decides how the element is
     * created, and the other returns that same object.
     */
    static HashMap<String, app.overlay.U3dFx> subtitleFxCache;
    /**
     * Loader for the raw shader filters, created on the first getFxInstance call. resetFxManager
     * does not clear it, so one loader serves every later load.
     */
    static hl.productor.fxlib.RawFxLoader fxLoader;

    static {
        new HashMap<>();
    }

    /**
     * Drops every cached filter so that the next getFxInstance call for any id builds a fresh one.
     * Screen size, fxLoader and the two path-keyed overlay maps are not touched here;
     * initFxManager calls this method first and then empties those maps as well.
     */
    public static void resetFxManager() {
        LogUtil.info("FxManager", "FxManager.initEnvir~");
        cachedFx0 = null;
        cachedFx1 = null;
        cachedFx2 = null;
        cachedFx3 = null;
        // Only cachedFx4, cachedFx5, cachedFx21, cachedFx22, cachedFx2016 and pathFx are released or
        // destroyed before being dropped. The rest are only dereferenced.
        if (cachedFx4 != null) {
            cachedFx4.release();
        }
        cachedFx4 = null;
        if (cachedFx5 != null) {
            cachedFx5.release();
        }
        cachedFx5 = null;
        if (cachedFx2016 != null) {
            cachedFx2016.destroy();
        }
        cachedFx2016 = null;
        cachedFx47 = null;
        if (cachedFx22 != null) {
            cachedFx22.release();
        }
        cachedFx22 = null;
        cachedFx48 = null;
        cachedFx6 = null;
        cachedFx7 = null;
        cachedFx8 = null;
        cachedFx9 = null;
        cachedFx10 = null;
        // pathFx is released and dropped. lastFxPath keeps its value, so the next getFxByPath
        // call builds a new element.
        if (pathFx != null) {
            pathFx.release();
        }
        pathFx = null;
        cachedFx11 = null;
        cachedFx12 = null;
        cachedFx13 = null;
        cachedFx14 = null;
        cachedFx16 = null;
        cachedFx15 = null;
        cachedFx17 = null;
        cachedFx18 = null;
        cachedFx19 = null;
        cachedFx23 = null;
        cachedFx24 = null;
        cachedFx25 = null;
        cachedFx26 = null;
        cachedFx27 = null;
        cachedFx28 = null;
        cachedFx29 = null;
        if (cachedFx21 != null) {
            cachedFx21.release();
        }
        cachedFx21 = null;
        cachedFx30 = null;
        cachedFx31 = null;
        cachedFx32 = null;
        cachedFx33 = null;
        cachedFx34 = null;
        cachedFx35 = null;
        cachedFx36 = null;
        cachedFx37 = null;
        cachedFx38 = null;
        cachedFx39 = null;
        cachedFx40 = null;
        cachedFx41 = null;
        cachedFx42 = null;
        cachedFx43 = null;
        cachedFx44 = null;
        cachedFx45 = null;
        rawFxRetro = null;
        rawFxSepia = null;
        rawFxSketch = null;
        rawFxGeorgia = null;
        rawFxPolaroid = null;
        rawFxSahara = null;
        rawFxBillboard = null;
        cachedFx2001 = null;
        rawFxShanbai = null;
        rawFxShanbaiAlt = null;
        rawFxFlashBlackFade = null;
        rawFxSlideLr = null;
        rawFxZoomIn = null;
        rawFxFlashBlack = null;
        rawFxSlideRl = null;
        rawFxDissolve = null;
        cachedFx2012 = null;
        cachedFx2013 = null;
        cachedFx2014 = null;
        cachedFx2015 = null;
    }

    /**
     * Records the output size and hands it to the static setters of Fx5Filter, Fx2016Filter and
     * Fx47Filter. Size-taking filters already cached are not rebuilt by this call; resetFxManager
     * drops them so getFxInstance constructs new ones from the stored width and height. The new
     * values also move the aspect bucket of the two overlay lookups, which then call setAspect on
     * cached elements the next time they are fetched.
     */
    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        Fx5Filter.setWidthAndHeight(w, h);
        Fx2016Filter.setWidthAndHeight(w, h);
        Fx47Filter.setWidthAndHeight(w, h);
    }

    /**
     * Maps a filter id to its aspect type, 1 for any id without a case. Traced: ids 1–3, 6–11,
     * 14–19, 23 and 1001–1006 give 0; ids 12, 13, 24–45 and 2001–2015 give 1; the size-taking ids
     * get their own values, 4 gives 6, 5 gives 4, 20 gives 3, 21 gives 10, 22 gives 8, 46 gives 9,
     * 47 gives 7 and 2016 gives 5. The values for 4, 20, 21 and 22 match the notes beside those
     * cases in getFxInstance.
     */
    public static int getFxAspectType(int fxId) {
        int lastAspectTypeWH = 1;
        switch (fxId) {
            case 0:
                lastAspectTypeWH = 1;
                break;
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
                lastAspectTypeWH = 0;
                break;
            case 4:
                lastAspectTypeWH = 6;
                break;
            case 5:
                lastAspectTypeWH = 4;
                break;
            case 12:
            case 13:
                lastAspectTypeWH = 1;
                break;
            case 20:
                lastAspectTypeWH = 3;
                break;
            case 21:
                lastAspectTypeWH = 10;
                break;
            case 22:
                lastAspectTypeWH = 8;
                break;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                lastAspectTypeWH = 1;
                break;
            case 46:
                lastAspectTypeWH = 9;
                break;
            case 47:
                lastAspectTypeWH = 7;
                break;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                lastAspectTypeWH = 0;
                break;
            case 2001:
                lastAspectTypeWH = 1;
                break;
            case 2002:
                lastAspectTypeWH = 1;
                break;
            case 2003:
                lastAspectTypeWH = 1;
                break;
            case 2004:
                lastAspectTypeWH = 1;
                break;
            case 2005:
                lastAspectTypeWH = 1;
                break;
            case 2006:
                lastAspectTypeWH = 1;
                break;
            case 2007:
                lastAspectTypeWH = 1;
                break;
            case 2008:
                lastAspectTypeWH = 1;
                break;
            case 2009:
                lastAspectTypeWH = 1;
                break;
            case 2010:
                lastAspectTypeWH = 1;
                break;
            case 2011:
                lastAspectTypeWH = 1;
                break;
            case 2012:
                lastAspectTypeWH = 1;
                break;
            case 2013:
                lastAspectTypeWH = 1;
                break;
            case 2014:
                lastAspectTypeWH = 1;
                break;
            case 2015:
                lastAspectTypeWH = 1;
                break;
            case 2016:
                lastAspectTypeWH = 5;
                break;

        }
        return lastAspectTypeWH;
    }


    /**
     * 根据显示顺序值来获得对应的特技ID
     */
    public static int mapFxIndexToId(int fxSortIndex) {
        // Any index not listed gives -1, which getFxOutputRawValue treats as the original.
        int fxId = -1;
        // Positions 1 to 31 give 31 different ids, and every one of them has its own case in
        // getFxOutputRawValue, so getFxTypeList never falls back to the default fields for a
        // listed position. Position 100 gives 48, the BeautyFilter id in getFxInstance, which
        // getFxOutputRawValue has no case for. Example: position 2 gives id 17, whose table entry
        // carries the tone-curve icon and title.
        switch (fxSortIndex) {
            case 1: {
                fxId = 33;
                break;
            }
            case 2: {
                fxId = 17;
                break;
            }
            case 3: {
                fxId = 40;
                break;
            }
            case 4: {
                fxId = 42;
                break;
            }
            case 5: {
                fxId = 30;
                break;
            }
            case 6: {
                fxId = 14;
                break;
            }
            case 7: {
                fxId = 24;
                break;
            }
            case 8: {
                fxId = 44;
                break;
            }
            case 9: {
                fxId = 36;
                break;
            }
            case 10: {
                fxId = 28;
                break;
            }
            case 11: {
                fxId = 41;
                break;
            }
            case 12: {
                fxId = 16;
                break;
            }
            case 13: {
                fxId = 23;
                break;
            }
            case 14: {
                fxId = 6;
                break;
            }
            case 15: {
                fxId = 35;
                break;
            }
            case 16: {
                fxId = 8;
                break;
            }
            case 17: {
                fxId = 15;
                break;
            }
            case 18: {
                fxId = 34;
                break;
            }
            case 19: {
                fxId = 38;
                break;
            }
            case 20: {
                fxId = 31;
                break;
            }
            case 21: {
                fxId = 25;
                break;
            }
            case 22: {
                fxId = 10;
                break;
            }
            case 23: {
                fxId = 7;
                break;
            }
            case 24: {
                fxId = 43;
                break;
            }
            case 25: {
                fxId = 39;
                break;
            }
            case 26: {
                fxId = 37;
                break;
            }
            case 27: {
                fxId = 9;
                break;
            }
            case 28: {
                fxId = 32;
                break;
            }
            case 29: {
                fxId = 11;
                break;
            }
            case 30: {
                fxId = 45;
                break;
            }
            case 31: {
                fxId = 26;
                break;
            }
            case 100:
                fxId = 48;
                break;
        }
        return fxId;
    }

    /**
     * 根据特技ID和字段获得特技的属性值
     */
    public static Object getFxOutputRawValue(int fxId, int field) {
        Object result = "0";
        // Answers from a per-id table. Field 0 is a number, field 1 a drawable id, field 2 a
        // string id, fields 3 and 4 the CLICK_ and OUTPUT_ label strings, and field 5 a lock flag.
        // Across the listed ids, field 0 runs through 0 to 31 with each value used once. An id or
        // field without a case returns the String "0" set above, so the result is either an
        // Integer or a String and callers go through toString.
        switch (fxId) {
            case 0:
            // Ids 0 and -1 share this entry. -1 is what mapFxIndexToId returns for position 0, so
            // the first picker item gets the fx_none icon and the none title.
            case -1: {//原片
                switch (field) {
                    case 0:
                        result = 0;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_none;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_none;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_NONE";
                        break;
                    case 4:
                        result = "OUTPUT_FX_NONE";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 6: {
                switch (field) {
                    case 0:
                        result = 9;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_sepia;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_sepia;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_SEPIA";
                        break;
                    case 4:
                        result = "OUTPUT_FX_SEPIA";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 7: {
                switch (field) {
                    case 0:
                        result = 31;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_sketch1;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_sketch;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_SKETCH_1";
                        break;
                    case 4:
                        result = "OUTPUT_FX_SKETCH_1";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 8: {
                switch (field) {
                    case 0:
                        result = 7;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_georgia;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_georgia;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_GEORGIA";
                        break;
                    case 4:
                        result = "OUTPUT_FX_GEORGIA";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 9: {
                switch (field) {
                    case 0:
                        result = 24;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_sahara;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_sahara;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_SAHARA";
                        break;
                    case 4:
                        result = "OUTPUT_FX_SAHARA";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 10: {
                switch (field) {
                    case 0:
                        result = 15;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_polaroid;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_polaroid;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_POLAROID";
                        break;
                    case 4:
                        result = "OUTPUT_FX_POLAROID";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 11: {
                switch (field) {
                    case 0:
                        result = 26;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_recho;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_recho;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_RECHO";
                        break;
                    case 4:
                        result = "OUTPUT_FX_RECHO";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 14: {
                switch (field) {
                    case 0:
                        result = 18;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_monochrome;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_monochrome;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_MONOCHROME";
                        break;
                    case 4:
                        result = "OUTPUT_FX_MONOCHROME";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 15: {
                switch (field) {
                    case 0:
                        result = 29;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_lookup;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_lookup;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_LOOKUP";
                        break;
                    case 4:
                        result = "OUTPUT_FX_LOOKUP";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 16: {
                switch (field) {
                    case 0:
                        result = 28;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_vignette;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_vignette;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_VIGNETTE";
                        break;
                    case 4:
                        result = "OUTPUT_FX_VIGNETTE";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 17: {
                switch (field) {
                    case 0:
                        result = 5;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_tonecurve;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_tonecurve;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_TONECURVE";
                        break;
                    case 4:
                        result = "OUTPUT_FX_TONECURVE";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 23: {
                switch (field) {
                    case 0:
                        result = 12;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_pink;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_pink;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_PINK";
                        break;
                    case 4:
                        result = "OUTPUT_FX_PINK";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 24: {
                switch (field) {
                    case 0:
                        result = 4;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_japanstyle;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_japanstyle;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_JAPANSTYLE";
                        break;
                    case 4:
                        result = "OUTPUT_FX_JAPANSTYLE";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 25: {
                switch (field) {
                    case 0:
                        result = 20;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_oldphoto;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_oldphoto;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_OLDPHOTO";
                        break;
                    case 4:
                        result = "OUTPUT_FX_OLDPHOTO";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 26: {
                switch (field) {
                    case 0:
                        result = 30;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_standardemboss;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_standardemboss;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_STANDARDEMBOSS";
                        break;
                    case 4:
                        result = "OUTPUT_FX_STANDARDEMBOSS";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 28: {
                switch (field) {
                    case 0:
                        result = 27;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_hdr;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_hdr;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_HDR";
                        break;
                    case 4:
                        result = "OUTPUT_FX_HDR";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 30: {
                switch (field) {
                    case 0:
                        result = 19;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_nashville;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_nashville;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_NASHVILLE";
                        break;
                    case 4:
                        result = "OUTPUT_FX_NASHVILLE";
                        break;
                    case 5:
                        // Lock flag 1. getFxTypeList gives this entry lockType 1 unless
                        // SettingsUtil.isSubscribed returns true, which turns it into 0. Only ids
                        // 30, 40 and 42 carry this flag; every other listed id has 0.
                        result = 1;
                        break;
                }
                break;
            }
            case 31: {
                switch (field) {
                    case 0:
                        result = 11;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_lordkevin;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_lordkevin;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_LORDKEVIN";
                        break;
                    case 4:
                        result = "OUTPUT_FX_LORDKEVIN";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 32: {
                switch (field) {
                    case 0:
                        result = 16;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_1977;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_1977;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_1977";
                        break;
                    case 4:
                        result = "OUTPUT_FX_1977";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 33: {
                switch (field) {
                    case 0:
                        result = 3;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_xproii;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_xproii;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_XPROII";
                        break;
                    case 4:
                        result = "OUTPUT_FX_XPROII";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 34: {
                switch (field) {
                    case 0:
                        result = 13;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_walden;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_walden;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_WALDEN";
                        break;
                    case 4:
                        result = "OUTPUT_FX_WALDEN";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 35: {
                switch (field) {
                    case 0:
                        result = 14;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_lomo;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_lomo;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_LOMO";
                        break;
                    case 4:
                        result = "OUTPUT_FX_LOMO";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 36: {
                switch (field) {
                    case 0:
                        result = 10;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_valencia;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_valencia;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_VALENCIA";
                        break;
                    case 4:
                        result = "OUTPUT_FX_VALENCIA";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 37: {
                switch (field) {
                    case 0:
                        result = 22;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_amaro;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_amaro;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_AMARO";
                        break;
                    case 4:
                        result = "OUTPUT_FX_AMARO";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 38: {
                switch (field) {
                    case 0:
                        result = 17;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_hudson;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_hudson;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_HUDSON";
                        break;
                    case 4:
                        result = "OUTPUT_FX_HUDSON";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 39: {
                switch (field) {
                    case 0:
                        result = 21;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_rise;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_rise;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_RISE";
                        break;
                    case 4:
                        result = "OUTPUT_FX_RISE";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 40: {
                switch (field) {
                    case 0:
                        result = 8;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_sierra;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_sierra;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_SIERRA";
                        break;
                    case 4:
                        result = "OUTPUT_FX_SIERRA";
                        break;
                    case 5:
                        result = 1;
                        break;
                }
                break;
            }
            case 41: {
                switch (field) {
                    case 0:
                        result = 6;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_brannan;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_brannan;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_BRANNAN";
                        break;
                    case 4:
                        result = "OUTPUT_FX_BRANNAN";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 42: {
                switch (field) {
                    case 0:
                        result = 2;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_earlybird;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_earlybird;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_EARLYBIRD";
                        break;
                    case 4:
                        result = "OUTPUT_FX_EARLYBIRD";
                        break;
                    case 5:
                        result = 1;
                        break;
                }
                break;
            }
            case 43: {
                switch (field) {
                    case 0:
                        result = 23;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_sutro;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_sutro;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_SUTRO";
                        break;
                    case 4:
                        result = "OUTPUT_FX_SUTRO";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 44: {
                switch (field) {
                    case 0:
                        result = 1;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_toaster;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_toaster;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_TOASTER";
                        break;
                    case 4:
                        result = "OUTPUT_FX_TOASTER";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
            case 45: {
                switch (field) {
                    case 0:
                        result = 25;
                        break;
                    case 1:
                        result = com.xcamera.bvideo.cam.R.drawable.fx_hefe;
                        break;
                    case 2:
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_hefe;
                        break;
                    case 3:
                        result = "CLICK_EDITOR_SCREEN_FX_HEFE";
                        break;
                    case 4:
                        result = "OUTPUT_FX_HEFE";
                        break;
                    case 5:
                        result = 0;
                        break;
                }
                break;
            }
        }

        return result;
    }

    /**
     * 返回特技属性值的Integer形式
     */
    public static Integer getFxOutputValue(int fxId, int field) {
        // Parses the table value through its string form, which works for the numeric fields 0, 1,
        // 2 and 5 and for the "0" default. Fields 3 and 4 hold label text such as
        // "OUTPUT_FX_NONE", and Integer.valueOf throws NumberFormatException for them; this method
        // does not catch it.
        return Integer.valueOf(getFxOutputRawValue(fxId, field).toString());
    }

    /**
     * 返回主题属性值的Integer形式
     */
    public static Integer getFxResourceInt(int fxId, int field) {
        // Same parse over the theme table. Fields 0, 1, 2, 5 and 8 hold numbers. Fields 3 and 4
        // hold labels such as "TV" and throw NumberFormatException here, so those are read through
        // getThemeConfigString instead.
        return Integer.valueOf(getThemeConfigString(fxId, field));
    }

    /**
     * 返回主题属性值的String形式
     */
    public static String getThemeConfigString(int fxId, int field) {
        // Every branch of getThemeConfigValue assigns a non-null Integer or String, so this
        // toString call never meets null.
        return getThemeConfigValue(fxId, field).toString();
    }

    /**
     * 根据主题ID和字段获得主题的属性值
     */
    public static Object getThemeConfigValue(int fxId, int field) {
        // Theme table keyed by theme id, with fields 0 to 6 and 8; field 7 or any higher field
        // falls through to the String "0". Field 0 is 1 for every id. Ids 0 and -1 are the only
        // ones whose field 1 is non-zero (a drawable id), which is the test loadU3dTheme uses to
        // choose where a theme's files live. Ids 60001 to 60003 are what toFxThemeId yields for 1
        // to 3, and every other id takes the default branch.
        Object result = "0";
        switch (fxId) {
            case 0:
            case -1: {//无
                switch (field) {
                    case 0: {
                        result = 1;
                        break;
                    }
                    case 1: {
                        result = com.xcamera.bvideo.cam.R.drawable.pip_icon_none;
                        break;
                    }
                    case 2: {
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_none;
                        break;
                    }
                    case 3: {
                        result = "NONE";
                        break;
                    }
                    case 4: {
                        result = "OUTPUT_3DTHEME_NONE";
                        break;
                    }
                    case 5: {
                        result = 0;
                        break;
                    }
                    case 6: {
                        result = "";
                        break;
                    }
                    case 8: {
                        result = 0;
                        break;
                    }
                }
                break;
            }
            // Reached through toFxThemeId(1). Fields 3 and 4 carry the same label here, whereas
            // ids 0 and -1 use two different labels.
            case 60001: {
                switch (field) {
                    case 0: {
                        result = 1;
                        break;
                    }
                    case 1: {
                        result = 0;
                        break;
                    }
                    case 2: {
                        result = com.xcamera.bvideo.cam.R.string.pinp_theme_inside_position_60001;
                        break;
                    }
                    case 3: {
                        result = "BROADCAST";
                        break;
                    }
                    case 4: {
                        result = "BROADCAST";
                        break;
                    }
                    case 5: {
                        result = 0;
                        break;
                    }
                    case 6: {
                        result = "";
                        break;
                    }
                    case 8: {
                        result = 0;
                        break;
                    }
                }
                break;
            }
            case 60002: {
                switch (field) {
                    case 0: {
                        result = 1;
                        break;
                    }
                    case 1: {
                        result = 0;
                        break;
                    }
                    case 2: {
                        result = com.xcamera.bvideo.cam.R.string.pinp_theme_inside_position_60009;
                        break;
                    }
                    case 3: {
                        result = "LOVE";
                        break;
                    }
                    case 4: {
                        result = "LOVE";
                        break;
                    }
                    case 5: {
                        result = 0;
                        break;
                    }
                    case 6: {
                        result = "";
                        break;
                    }
                    case 8: {
                        result = 0;
                        break;
                    }
                }
                break;
            }
            case 60003: {//电视机
                switch (field) {
                    case 0: {
                        result = 1;
                        break;
                    }
                    case 1: {
                        result = 0;
                        break;
                    }
                    case 2: {
                        result = com.xcamera.bvideo.cam.R.string.pinp_theme_inside_position_60008;
                        break;
                    }
                    case 3: {
                        result = "TV";
                        break;
                    }
                    case 4: {
                        result = "TV";
                        break;
                    }
                    case 5: {
                        result = 0;
                        break;
                    }
                    case 6: {
                        result = "";
                        break;
                    }
                    case 8: {
                        result = 0;
                        break;
                    }
                }
                break;
            }
            // Any id not listed above, including 60004 and up from toFxThemeId and ids such as 5
            // or 30000. Field 1 is 0 here, so loadU3dTheme looks for these themes under the pinp
            // theme directory.
            default: {
                switch (field) {
                    case 0: {
                        result = 1;
                        break;
                    }
                    case 1: {
                        result = 0;
                        break;
                    }
                    case 2: {
                        result = com.xcamera.bvideo.cam.R.string.editor_fx_type_none;
                        break;
                    }
                    case 3: {
                        result = "CLICK_EDITOR_SCREEN_3DTHEME_NONE";
                        break;
                    }
                    case 4: {
                        result = "OUTPUT_3DTHEME_NONE";
                        break;
                    }
                    case 5: {
                        result = 0;
                        break;
                    }
                    case 6: {
                        result = "";
                        break;
                    }
                    case 8: {
                        result = 0;
                        break;
                    }
                }
                break;
            }

        }

        return result;
    }

    /**
     * 读取主题目录下的config.json，生成U3d主题配置
     */
    public static U3dThemeEntity loadU3dTheme(int fxThemeId) {
        // Chooses the theme directory. For ids whose field 1 is 0, which is every id except 0 and
        // -1, the path is the pinp directory, then the id, then "material/", with no separator
        // between the id and "material/": id 60004 gives getThemePinpDir() + "60004material/". Ids
        // 0 and -1 take field 6 of the table instead. Every file read below is named relative to
        // this path.
        String themePath = getFxResourceInt(fxThemeId, 1).intValue() != 0 ? getThemeConfigString(fxThemeId, 6)
                : FileManager.getThemePinpDir() + fxThemeId + "material/";
        if (themePath == null) {
            return null;
        }
        try {
            // Both clip flags start false, and only effect types 3 and 4 below turn them on, so a
            // theme without those types reports neither.
            U3dThemeEntity theme = new U3dThemeEntity();
            theme.fxThemeId = fxThemeId;
            theme.clipStartFlag = false;
            theme.clipEndFlag = false;
            // A null read result gives a null theme. So does any JSON error below that the inner
            // handlers do not catch, so a failed required read never yields a half-built theme.
            String config = TextFileReader.readText(themePath + "config.json");
            if (config == null) {
                return null;
            }
            JSONObject themeJson = new JSONObject(config);
            // effectList is required, and each entry must carry type, duration, start_time,
            // end_time and path. A missing key throws JSONException, and the outer handler turns
            // the whole theme into null.
            JSONArray effectList = themeJson.getJSONArray("effectList");
            for (int i = 0; i < effectList.length(); i++) {
                JSONObject effectJson = effectList.getJSONObject(i);
                U3dThemeEffectEntity effect = new U3dThemeEffectEntity();
                effect.type = effectJson.getInt("type");
                // Times are stored in milliseconds and converted to seconds as floats. A duration
                // of 2500 becomes 2.5, and a start_time of 500 with an end_time of 3000 becomes
                // 0.5 and 3.0.
                effect.duration = effectJson.getInt("duration") / 1000.0F;
                effect.gVideoStartTime = effectJson.getInt("start_time") / 1000.0F;
                effect.gVideoEndTime = effectJson.getInt("end_time") / 1000.0F;
                effect.u3dEffectId = fxThemeId;
                // Effect paths are relative to the theme directory: "a/b.json" under directory P
                // becomes P + "a/b.json".
                effect.u3dEffectPath = themePath + effectJson.getString("path");
                // text_color is read only when text_wh_ratio is present. A colour string that
                // Color.parseColor rejects is logged and skipped, leaving the entity's default
                // textColor, and the ratio is still read afterwards.
                if (effectJson.has("text_wh_ratio")) {
                    if (effectJson.has("text_color")) {
                        try {
                            effect.textColor = Color.parseColor(effectJson.getString("text_color"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    effect.textWhRatio = (float) effectJson.getDouble("text_wh_ratio");
                }
                // Only the value 1 makes these flags true. Any other integer gives false, and an
                // absent key leaves the entity's default.
                if (effectJson.has("is_append_clip")) {
                    effect.isAppendClip = effectJson.getInt("is_append_clip") == 1;
                }
                if (effectJson.has("is_water")) {
                    effect.isWater = effectJson.getInt("is_water") == 1;
                }
                // Several effects may have type 3 or 4; the flags only record that at least one
                // such effect exists.
                if (effect.type == 3) {
                    theme.clipStartFlag = true;
                }
                if (effect.type == 4) {
                    theme.clipEndFlag = true;
                }
                theme.u3dThemeEffectArr.add(effect);
            }
            // Optional theme keys. A missing musicConfig becomes an empty string and a missing
            // isTransRand becomes 0, while backgroundColor, moveType and filterId keep the values
            // U3dThemeEntity starts with.
            theme.musicConfig = themeJson.has("musicConfig") ? themeJson.getString("musicConfig") : "";
            theme.isTransRand = themeJson.has("isTransRand") ? themeJson.getInt("isTransRand") : 0;
            theme.backgroundColor = themeJson.has("backgroundColor") ? themeJson.getInt("backgroundColor")
                    : theme.backgroundColor;
            theme.moveType = themeJson.has("moveType") ? themeJson.getInt("moveType") : theme.moveType;
            theme.filterId = themeJson.has("filterId") ? themeJson.getInt("filterId") : theme.filterId;
            // clip_duration uses its first two elements, in milliseconds: [3000, 5000] gives {3.0,
            // 5.0}. With fewer than two elements, or a non-integer one, the exception is logged
            // here, clipDuration keeps its previous value and the rest of the theme still loads.
            if (themeJson.has("clip_duration")) {
                try {
                    JSONArray durationArray = themeJson.getJSONArray("clip_duration");
                    float[] clipDuration = new float[2];
                    clipDuration[0] = durationArray.getInt(0) / 1000.0F;
                    clipDuration[1] = durationArray.getInt(1) / 1000.0F;
                    theme.clipDuration = clipDuration;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The array is sized and stored before its elements are read, so a non-integer element
            // stops the loop, the remaining slots stay 0, and that array is still kept on the
            // theme.
            if (themeJson.has("supportSizes")) {
                try {
                    JSONArray sizeArray = themeJson.getJSONArray("supportSizes");
                    theme.supportSize = new int[sizeArray.length()];
                    for (int i = 0; i < sizeArray.length(); i++) {
                        theme.supportSize[i] = sizeArray.getInt(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set only after every required read succeeded; any uncaught failure returns null
            // instead, so a returned theme always carries its directory.
            theme.u3dThemePath = themePath;
            return theme;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Releases every non-null element and empties the map. An exception from one release ends the
     * loop and later elements are not released, but clear still runs because it sits after the
     * catch. System.gc() afterwards is only a request to the runtime.
     */
    public static void clearSubtitleFxCache() {
        if (subtitleFxCache != null) {
            try {
                Set<Map.Entry<String, app.overlay.U3dFx>> entrys = subtitleFxCache
                        .entrySet();
                for (Map.Entry<String, app.overlay.U3dFx> entry : entrys) {
                    if (entry != null) {
                        app.overlay.U3dFx value = entry
                                .getValue();
                        if (value != null) {
                            value.release();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            subtitleFxCache.clear();
            System.gc();
        }
    }

    /**
     * Returns the subtitle element for a file, or null for a null or empty path or a file that
     * does not exist. The cache key is the path alone: mode is used only when the element is first
     * created, and a later call with another mode gets the existing object.
     */
    public static app.overlay.U3dFx getSubtitleFx(String path,
                                                     int mode) {
        if (path == null || path.length() <= 0) {
            return null;
        }
        if (!FileUtil.isFileExist(path)) {
            return null;
        }

        app.overlay.U3dFx value = null;
        if (subtitleFxCache == null) {
            subtitleFxCache = new HashMap<String, app.overlay.U3dFx>();
        }

        if (subtitleFxCache.containsKey(path)) {
            value = subtitleFxCache.get(path);
        } else {
            if (subtitleFxCache != null) {
                // The null placeholder goes in before create, so if create throws, the path stays
                // mapped to null and later calls return null through the containsKey branch
                // without trying to create it again.
                subtitleFxCache.put(path, null);
                value = app.overlay.U3dFx.create(path, mode);
                subtitleFxCache.put(path, value);
            }
        }
        return value;
    }

    /**
     * 清空特效缓存
     */
    public static void clearU3dFxCache() {
        // Releases and forgets every element in u3dFxCache. Values are not null-checked, so a null
        // entry makes release throw; the catch logs it and ends the loop, and clear still empties
        // the map afterwards.
        if (u3dFxCache != null) {
            try {
                Set<Map.Entry<String, app.overlay.U3dFx>> entrys = u3dFxCache
                        .entrySet();
                for (Map.Entry<String, app.overlay.U3dFx> entry : entrys) {
                    entry.getValue().release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            u3dFxCache.clear();
            System.gc();
        }
    }

    /**
     * 清除指定特效缓存
     */
    public static void clearSubtitleFxFromU3dPath(String effectPath) {
        // Removes one subtitle element by path before releasing it, so even if release throws, the
        // entry is already out of the map and the next lookup for that path creates a new one. A
        // path not in the map, or a map not yet created, leaves everything as it is.
        if (subtitleFxCache != null) {
            try {
                if (subtitleFxCache.containsKey(effectPath)) {
                    app.overlay.U3dFx fxElement = subtitleFxCache.get(effectPath);
                    subtitleFxCache.remove(effectPath);
                    fxElement.release();
                    LogUtil.debug("fxtrace", "fxtrace clearSubtitleFxFromU3dPath :=== effectPath:" + effectPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 根据贴纸特效路径获得具体特效的FxElement实例
     */
    public static app.overlay.U3dFx getSubtitleFxAspect(String effectPath, int aspect) {
        // Works like getSubtitleFx, but the element is made with an aspect bucket derived from the
        // screen size. The aspect argument is passed only when the element is created; on a cache
        // hit only the bucket is re-applied.
        if (effectPath == null || effectPath.length() <= 0) {
            return null;
        }
        if (!FileUtil.isFileExist(effectPath)) {
            return null;
        }
        app.overlay.U3dFx value = null;
        if (subtitleFxCache == null) {
            subtitleFxCache = new HashMap<String, app.overlay.U3dFx>();
        }
        float aspectWH = 0;
        // Buckets the screen ratio. Examples: 1080×1920 gives 0.5625, below 9/14, so 9/16; 720×960
        // gives 0.75, so 3/4; 720×720 gives 1.0, so 1; 960×720 gives 1.333, not above 14/9, so
        // 4/3; 1920×1080 gives 1.778, so 16/9.
        float wovH = (float) screenWidth / (float) screenHeight;
        if (wovH < 9f / 14f) {//0.5625f
            aspectWH = (float) 9 / (float) 16;
        } else if (wovH < 0.9f) {//0.75f
            aspectWH = (float) 3 / 4f;
        } else if (wovH <= 10f / 9f) {//1.11f
            aspectWH = 1;
        } else if (wovH <= 14f / 9f) {//1.55f
            aspectWH = (float) 4 / 3f;
        } else {
            aspectWH = (float) 16 / 9f;
        }
        if (subtitleFxCache.containsKey(effectPath)) {
            value = subtitleFxCache.get(effectPath);
            // A cached element follows the current bucket: if the screen size moved into another
            // bucket since the element was built, setAspect moves the element along and a warning
            // is logged. The comparison is exact float equality.
            if (value != null && value.getAspect() != aspectWH) {
                LogUtil.warn("fxtrace", "fxtrace getSubtitleFxAspectFromU3dPath() aspect: " + aspectWH + " | " + value.getAspect());
                value.setAspect(aspectWH);
            }
        } else {
            if (subtitleFxCache != null) {
                subtitleFxCache.put(effectPath, null);
                value = app.overlay.U3dFx.createWithAspect(effectPath, aspectWH, aspect);
                // As in getSubtitleFx, the null placeholder goes in before creation, so a throwing
                // createWithAspect leaves the path mapped to null for every later call.
                subtitleFxCache.put(effectPath, value);
            }
        }
        return value;
    }

    /**
     * 根据U3d特效路径获得具体特效的FxElement实例
     */
    public static app.overlay.U3dFx getFxFromU3dPath(String effectPath) {
        // Returns the overlay element for a file, building it with the current aspect bucket on
        // first use and passing 0 as the third createWithAspect argument. A null or empty path or
        // a missing file gives null without touching the cache.
        if (effectPath == null || effectPath.length() <= 0) {
            return null;
        }
        if (!FileUtil.isFileExist(effectPath)) {
            return null;
        }
        app.overlay.U3dFx value = null;
        if (u3dFxCache == null) {
            u3dFxCache = new HashMap<String, app.overlay.U3dFx>();
        }
        float aspectWH = 0;
        // Same bucket boundaries as getSubtitleFxAspect, so for a given screen size an element
        // from either map gets the same aspect.
        float wovH = (float) screenWidth / (float) screenHeight;
        if (wovH < 9f / 14f) {//0.5625f
            aspectWH = (float) 9 / (float) 16;
        } else if (wovH < 0.9f) {//0.75f
            aspectWH = (float) 3 / 4f;
        } else if (wovH <= 10f / 9f) {//1.11f
            aspectWH = 1;
        } else if (wovH <= 14f / 9f) {//1.55f
            aspectWH = (float) 4 / 3f;
        } else {
            aspectWH = (float) 16 / 9f;
        }
        if (u3dFxCache.containsKey(effectPath)) {
            value = u3dFxCache.get(effectPath);
            if (value != null && value.getAspect() != aspectWH) {
                LogUtil.warn("fxtrace", "fxtrace getFxFromU3dPath() aspect: " + aspectWH + " | " + value.getAspect());
                value.setAspect(aspectWH);
            }
        } else {
            // No placeholder is stored first here. Whatever createWithAspect returns, null
            // included, is cached, and a cached null is returned by later calls for that path.
            value = app.overlay.U3dFx.createWithAspect(effectPath, aspectWH, 0);
            if (u3dFxCache != null) {
                u3dFxCache.put(effectPath, value);
            }
        }
        return value;
    }

    /**
     * 初始化特技管理器并清空相关缓存
     */
    public static void initFxManager() {
        // Full reset in a fixed order: cached filters through resetFxManager, then the library's
        // MediaPin, GlUtils and Texture state, then both overlay maps. Screen size and fxLoader
        // are kept.
        LogUtil.info("ClearVideoPath", "FxManager.init");
        resetFxManager();
        hl.productor.fxlib.MediaPin.clear();
        hl.productor.fxlib.GlUtils.reset();
        hl.productor.fxlib.Texture.releaseAll();
        clearU3dFxCache();
        clearSubtitleFxCache();
    }

    /**
     * Keeps one ThemePlayerFilter for the most recent path. A repeat call with the same path,
     * ignoring case, returns the existing element even if width and height differ, since those are
     * only read when an element is built. A different path releases the old element before
     * building the new one. A null path returns null and leaves the cached element alone.
     */
    public static hl.productor.fxlib.FxBase getFxByPath(String themePath, int width,
                                                           int height) {
        if (themePath == null) {
            return null;
        }

        if (pathFx != null && lastFxPath != null && lastFxPath.equalsIgnoreCase(themePath)) {
            return pathFx;
        } else {
            if (pathFx != null) {
                pathFx.release();
            }
            pathFx = new ThemePlayerFilter(themePath, width, height);
            lastFxPath = themePath;
            return pathFx;
        }
    }

    /**
     * 根据特技ID来获得对应的FxElement实例
     */
    public static hl.productor.fxlib.FxBase getFxInstance(Context context, int fxID) {
        // Returns the cached filter for an id, creating it on first use. tmpElement starts as
        // cachedFx0, so an id with no case below, such as 46 or anything above 2016, returns the
        // original filter if id 0 was requested earlier and null otherwise.
        hl.productor.fxlib.FxBase tmpElement = cachedFx0;
        if (fxLoader == null) {
            fxLoader = new hl.productor.fxlib.RawFxLoader();
        }
        switch (fxID) {
            case 0: {//原片
                if (cachedFx0 == null) {
                    cachedFx0 = new OriginalFilter();
                }
                tmpElement = cachedFx0;
                break;
            }
            case 1: {
                if (cachedFx1 == null) {
                    cachedFx1 = new Fx1Filter();
                }
                tmpElement = cachedFx1;
                break;
            }
            case 2: {
                if (cachedFx2 == null) {
                    cachedFx2 = new Fx2Filter();
                }
                tmpElement = cachedFx2;
                break;
            }
            case 3: {
                if (cachedFx3 == null) {
                    cachedFx3 = new Fx3Filter();
                }
                tmpElement = cachedFx3;
                break;
            }
            case 4: {//比例6
                if (cachedFx4 == null) {
                    // When no size has been set, the preview output size is written back into the
                    // static fields. Later filters and the aspect buckets in getSubtitleFxAspect
                    // and getFxFromU3dPath then use it as well.
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = app.preview.PreviewView.videoOutWidth;
                        screenHeight = app.preview.PreviewView.videoOutHeight;
                    }
                    cachedFx4 = new Fx4Filter(screenWidth, screenHeight);
                }
                tmpElement = cachedFx4;
                break;
            }
            case 5: {
                if (cachedFx5 == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = app.preview.PreviewView.videoOutWidth;
                        screenHeight = app.preview.PreviewView.videoOutHeight;
                    }
                    cachedFx5 = new Fx5Filter(screenWidth, screenHeight);
                }
                tmpElement = cachedFx5;
                break;
            }
            case 6: {
                if (cachedFx6 == null) {
                    cachedFx6 = new SepiaToneFilter();
                }
                tmpElement = cachedFx6;
                break;
            }
            case 7: {
                if (cachedFx7 == null) {
                    cachedFx7 = new SketchFilter();
                }
                tmpElement = cachedFx7;
                break;
            }
            case 8: {
                if (cachedFx8 == null) {
                    cachedFx8 = new GeorgiaFilter();
                }
                tmpElement = cachedFx8;
                break;
            }
            case 9: {
                if (cachedFx9 == null) {
                    cachedFx9 = new SaharaFilter();
                }
                tmpElement = cachedFx9;
                break;
            }
            case 10: {
                if (cachedFx10 == null) {
                    cachedFx10 = new PolaroidFilter();
                }
                tmpElement = cachedFx10;
                break;
            }
            case 11: {
                if (cachedFx11 == null) {
                    cachedFx11 = new RechoFilter();
                }
                tmpElement = cachedFx11;
                break;
            }
            case 12: {
                if (cachedFx12 == null) {
                    cachedFx12 = new Fx12Filter();
                }
                tmpElement = cachedFx12;
                break;
            }
            case 13: {
                if (cachedFx13 == null) {
                    cachedFx13 = new Fx13Filter();
                }
                tmpElement = cachedFx13;
                break;
            }
            case 14: {
                if (cachedFx14 == null) {
                    cachedFx14 = new MonochromeFilter();
                }
                tmpElement = cachedFx14;
                break;
            }
            case 15: {
                if (cachedFx15 == null) {
                    cachedFx15 = new LookupFilter();
                }
                tmpElement = cachedFx15;
                break;
            }
            case 16: {
                if (cachedFx16 == null) {
                    cachedFx16 = new VignetteFilter();
                }
                tmpElement = cachedFx16;
                break;
            }
            case 17: {
                if (cachedFx17 == null) {
                    cachedFx17 = new ToneCurveFilter();
                }
                tmpElement = cachedFx17;
                break;
            }
            case 18: {
                if (cachedFx18 == null) {
                    cachedFx18 = new MostCommonColorFilter();
                }
                tmpElement = cachedFx18;
                break;
            }
            case 19: {
                if (cachedFx19 == null) {
                    cachedFx19 = new Fx19Filter();
                }
                tmpElement = cachedFx19;
                break;
            }
            case 20: {//比例3
                // Id 20 reuses cachedFx5, so ids 5 and 20 return the same Fx5Filter, and whichever
                // is requested first sets its size.
                if (cachedFx5 == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = app.preview.PreviewView.videoOutWidth;
                        screenHeight = app.preview.PreviewView.videoOutHeight;
                    }
                    cachedFx5 = new Fx5Filter(screenWidth, screenHeight);
                }
                tmpElement = cachedFx5;
                break;
            }
            case 21: {//比例10
                // Id 21 builds its own Fx5Filter, independent of the one that ids 5 and 20 share.
                if (cachedFx21 == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = app.preview.PreviewView.videoOutWidth;
                        screenHeight = app.preview.PreviewView.videoOutHeight;
                    }
                    cachedFx21 = new Fx5Filter(screenWidth, screenHeight);
                }
                tmpElement = cachedFx21;
                break;
            }
            case 22: {//比例8
                if (cachedFx22 == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = app.preview.PreviewView.videoOutWidth;
                        screenHeight = app.preview.PreviewView.videoOutHeight;
                    }
                    cachedFx22 = new ThemeFilter(screenWidth, screenHeight);
                }
                tmpElement = cachedFx22;
                break;
            }
            case 23: {
                if (cachedFx23 == null) {
                    cachedFx23 = new PinkFilter();
                }
                tmpElement = cachedFx23;
                break;
            }
            case 24: {
                if (cachedFx24 == null) {
                    cachedFx24 = new JapanStyleFilter();
                }
                tmpElement = cachedFx24;
                break;
            }
            case 25: {
                if (cachedFx25 == null) {
                    cachedFx25 = new SepiaFilter();
                }
                tmpElement = cachedFx25;
                break;
            }
            case 26: {
                if (cachedFx26 == null) {
                    cachedFx26 = new EmbossFilter();
                }
                tmpElement = cachedFx26;
                break;
            }
            case 27: {
                if (cachedFx27 == null) {
                    cachedFx27 = new Fx27Filter();
                }
                tmpElement = cachedFx27;
                break;
            }
            case 28: {
                if (cachedFx28 == null) {
                    cachedFx28 = new HdrFilter();
                }
                tmpElement = cachedFx28;
                break;
            }
            case 29: {
                if (cachedFx29 == null) {
                    cachedFx29 = new OldTvFilter();
                }
                tmpElement = cachedFx29;
                break;
            }
            case 30: {
                if (cachedFx30 == null) {
                    cachedFx30 = new NashvilleFilter();
                }
                tmpElement = cachedFx30;
                break;
            }
            case 31: {
                if (cachedFx31 == null) {
                    cachedFx31 = new LordKevinFilter();
                }
                tmpElement = cachedFx31;
                break;
            }
            case 32: {
                if (cachedFx32 == null) {
                    cachedFx32 = new Filter1977();
                }
                tmpElement = cachedFx32;
                break;
            }
            case 33: {
                if (cachedFx33 == null) {
                    cachedFx33 = new XproIIFilter();
                }
                tmpElement = cachedFx33;
                break;
            }
            case 34: {
                if (cachedFx34 == null) {
                    cachedFx34 = new WaldenFilter();
                }
                tmpElement = cachedFx34;
                break;
            }
            case 35: {
                if (cachedFx35 == null) {
                    cachedFx35 = new LomoFilter();
                }
                tmpElement = cachedFx35;
                break;
            }
            case 36: {
                if (cachedFx36 == null) {
                    cachedFx36 = new ValenciaFilter();
                }
                tmpElement = cachedFx36;
                break;
            }
            case 37: {
                if (cachedFx37 == null) {
                    cachedFx37 = new AmaroFilter();
                }
                tmpElement = cachedFx37;
                break;
            }
            case 38: {
                if (cachedFx38 == null) {
                    cachedFx38 = new HudsonFilter();
                }
                tmpElement = cachedFx38;
                break;
            }
            case 39: {
                if (cachedFx39 == null) {
                    cachedFx39 = new RiseFilter();
                }
                tmpElement = cachedFx39;
                break;
            }
            case 40: {
                if (cachedFx40 == null) {
                    cachedFx40 = new SierraFilter();
                }
                tmpElement = cachedFx40;
                break;
            }
            case 41: {
                if (cachedFx41 == null) {
                    cachedFx41 = new BrannanFilter();
                }
                tmpElement = cachedFx41;
                break;
            }
            case 42: {
                if (cachedFx42 == null) {
                    cachedFx42 = new EarlybirdFilter();
                }
                tmpElement = cachedFx42;
                break;
            }
            case 43: {
                if (cachedFx43 == null) {
                    cachedFx43 = new SutroFilter();
                }
                tmpElement = cachedFx43;
                break;
            }
            case 44: {
                if (cachedFx44 == null) {
                    cachedFx44 = new ToasterFilter();
                }
                tmpElement = cachedFx44;
                break;
            }
            case 45: {
                if (cachedFx45 == null) {
                    cachedFx45 = new HefeFilter();
                }
                tmpElement = cachedFx45;
                break;
            }
            // Id 47 takes a size, like id 4; setScreenSize also passes the size to Fx47Filter's
            // static setter.
            case 47: {
                if (cachedFx47 == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = app.preview.PreviewView.videoOutWidth;
                        screenHeight = app.preview.PreviewView.videoOutHeight;
                    }
                    cachedFx47 = new Fx47Filter(screenWidth, screenHeight);
                }
                tmpElement = cachedFx47;
                break;
            }
            // Id 48 is what mapFxIndexToId returns for position 100; getFxTypeList stops at
            // position 31, so this filter never appears in that list.
            case 48: {//美颜
                if (cachedFx48 == null) {
                    cachedFx48 = new BeautyFilter();
                }
                tmpElement = cachedFx48;
                break;
            }
            case 1001: {
                // Raw shader ids load through fxLoader with the given context. Only these
                // raw-resource cases read the context argument.
                if (rawFxGeorgia == null) {
                    rawFxGeorgia = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.georgia);
                }
                tmpElement = rawFxGeorgia;
                break;
            }
            case 1002: {
                if (rawFxPolaroid == null) {
                    rawFxPolaroid = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.polaroid);
                }
                tmpElement = rawFxPolaroid;
                break;
            }
            case 1003: {
                if (rawFxRetro == null) {
                    rawFxRetro = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.retro);
                }
                tmpElement = rawFxRetro;
                break;
            }
            case 1004: {
                if (rawFxSepia == null) {
                    rawFxSepia = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.sepia);
                }
                tmpElement = rawFxSepia;
                break;
            }
            case 1005: {
                if (rawFxSketch == null) {
                    rawFxSketch = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.sketch);
                }
                tmpElement = rawFxSketch;
                break;
            }
            case 1006: {
                if (rawFxSahara == null) {
                    rawFxSahara = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.sahara);
                }
                tmpElement = rawFxSahara;
                break;
            }
            case 2001: {
                if (cachedFx2001 == null) {
                    cachedFx2001 = new Fx2001Filter();
                }
                tmpElement = cachedFx2001;
                break;
            }
            case 2002: {
                if (rawFxBillboard == null) {
                    rawFxBillboard = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.billboard);
                }
                tmpElement = rawFxBillboard;
                break;
            }
            case 2003: {
                // Id 2003 fills and returns cachedFx2013, the same field the 2013 case uses, so
                // either id may create the shared instance.
                if (cachedFx2013 == null) {
                    cachedFx2013 = new MosaicWipeFilter();
                }
                tmpElement = cachedFx2013;
                break;
            }
            case 2004: {
                if (rawFxShanbai == null) {
                    rawFxShanbai = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.shanbai);
                }
                tmpElement = rawFxShanbai;
                break;
            }
            case 2005: {
                if (rawFxShanbaiAlt == null) {
                    rawFxShanbaiAlt = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.shanbai);
                }
                tmpElement = rawFxShanbaiAlt;
                break;
            }
            case 2006: {
                if (rawFxSlideLr == null) {
                    rawFxSlideLr = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.slidelr);
                }
                tmpElement = rawFxSlideLr;
                break;
            }
            case 2007: {
                if (rawFxZoomIn == null) {
                    rawFxZoomIn = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.zoomin);
                }
                tmpElement = rawFxZoomIn;
                break;
            }
            case 2008: {
                if (rawFxFlashBlack == null) {
                    rawFxFlashBlack = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.flashblack);
                }
                tmpElement = rawFxFlashBlack;
                break;
            }
            case 2009: {
                if (rawFxSlideRl == null) {
                    rawFxSlideRl = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.sliderl);
                }
                tmpElement = rawFxSlideRl;
                break;
            }
            case 2010: {
                if (rawFxDissolve == null) {
                    rawFxDissolve = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.dissolve);
                }
                tmpElement = rawFxDissolve;
                break;
            }
            case 2011: {
                if (rawFxFlashBlackFade == null) {
                    rawFxFlashBlackFade = fxLoader.load(context, com.xcamera.bvideo.cam.R.raw.flashblack);
                }
                tmpElement = rawFxFlashBlackFade;
                break;
            }
            case 2012: {
                if (cachedFx2012 == null) {
                    cachedFx2012 = new DissolveMosaicFilter();
                }
                tmpElement = cachedFx2012;
                break;
            }
            case 2013: {
                if (cachedFx2013 == null) {
                    cachedFx2013 = new MosaicWipeFilter();
                }
                tmpElement = cachedFx2013;
                break;

            }
            case 2014: {
                if (cachedFx2014 == null) {
                    cachedFx2014 = new SectorWipeFilter();
                }
                tmpElement = cachedFx2014;
                break;
            }
            case 2015: {
                if (cachedFx2015 == null) {
                    cachedFx2015 = new Fx2015Filter();
                }
                tmpElement = cachedFx2015;
                break;
            }
            case 2016: {
                // Like id 4, id 2016 copies the preview output size into the static fields when
                // none has been set, and setScreenSize also passes the size to Fx2016Filter's
                // static setter.
                if (cachedFx2016 == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = app.preview.PreviewView.videoOutWidth;
                        screenHeight = app.preview.PreviewView.videoOutHeight;
                    }
                    cachedFx2016 = new Fx2016Filter(screenWidth, screenHeight);
                }
                tmpElement = cachedFx2016;
                break;
            }

        }

        return tmpElement;
    }

    /**
     * Builds the filter picker list in display order from mapFxIndexToId and getFxOutputRawValue.
     * Each entry gets its icon from field 1, its title resolved through context resources from the
     * string id in field 2, and a lockType from field 5.
     */
    public static List<FilterItem> getFxTypeList(Context context) {
        List<FilterItem> resultList = new ArrayList<FilterItem>();
        // Builds 32 entries for sort indices 0 to 31. Index 0 maps to id -1, which
        // getFxOutputRawValue treats as the original, so the first entry is the "none" item. Index
        // 100 (id 48) is never listed. A new sort index needs a matching case in
        // getFxOutputRawValue; otherwise field 2 returns 0 and getString(0) throws
        // Resources.NotFoundException.
        for (int i = 0; i < 32; i++) {
            int fxTheme = mapFxIndexToId(i);
            FilterItem info = new FilterItem();
            info.imageRes = getFxOutputValue(fxTheme, 1);
            // Every position from 0 to 31 reaches an id that has a string id in field 2, so each
            // title resolves through getString.
            info.title = context.getResources().getString(
                    getFxOutputValue(fxTheme, 2).intValue());
            // Lock example: position 3 maps to id 40, whose field 5 is 1, so the entry is locked
            // unless SettingsUtil.isSubscribed reports a subscription, which sets lockType to 0.
            // The only other locked positions are 4 (id 42) and 5 (id 30).
            int iabShow = getFxOutputValue(fxTheme, 5);
            if (iabShow == 1 && SettingsUtil.isSubscribed(context)) {
                iabShow = 0;
            }
            info.lockType = iabShow;
            resultList.add(info);
        }
        return resultList;
    }

    /**
     * Reports whether value is missing from values by a linear scan. Unfilled slots of a fresh int
     * array hold 0, so a 0 argument would count as present; getAllValuesAppear discards 0 before
     * calling, so that case does not arise there.
     */
    private static boolean isAbsent(int mode, int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (value == values[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 生成count个取值于1..range-1(跳过999)的序列：整组部分打乱，余数部分随机取不重复的值
     */
    public static int[] getAllValuesAppear(int count, int range) {
        // Example: count 7 with range 3 gives two groups, 1,2,3,1,2,3, shuffled into the first six
        // slots, and one leftover slot holding 1 or 2. A range of 0 returns {1} whatever count is.
        // Full groups hold every value from 1 to range, while leftover slots draw from 1 to range
        // − 1.
        if (range == 0) {
            return new int[]{1};
        }
        int[] values = new int[count];
        int groups = count / range;
        int remainder = count % range;
        for (int i = 0; i < groups; i++) {
            for (int j = 0; j < range; j++) {
                // The value 999 is skipped: once j + 1 reaches 999 each slot gets j + 2, so with
                // range 1000 a group holds 1 to 998 followed by 1000 and 1001.
                if (j + 1 >= 999) {
                    values[i * range + j] = j + 2;
                } else {
                    values[j + i * range] = j + 1;
                }
            }
        }
        int filledCount = groups * range;
        // Only the first filledCount slots are shuffled. The leftover slots are still 0 at this
        // point and are filled after the shuffle, so leftover values always sit at the end.
        int[] result = shuffle(values, filledCount);
        if (remainder == 0) {
            return result;
        }
        // Leftover values are gathered in extra first and copied into the end of result only once
        // all of them exist.
        int[] extra = new int[remainder];
        // Seeded from TimeUtil.currentTimeMillis(), as shuffle is. Two Random objects given the same
        // seed produce the same sequence.
        Random random = new Random(TimeUtil.currentTimeMillis());
        int extraCount = 0;
        while (true) {
            // nextInt(range) gives 0 to range − 1; values from 999 up are raised by one to skip
            // 999, and 0 is drawn again. Because remainder is below range, at least remainder
            // distinct non-zero candidates exist, so the loop ends. Leftover values are distinct
            // among themselves but may repeat values from the groups.
            int next = random.nextInt(range);
            if (next >= 999) {
                next++;
            }
            if (next == 0) {
                continue;
            }
            if (isAbsent(1, next, extra)) {
                extra[extraCount] = next;
                extraCount++;
            }
            if (extraCount == remainder) {
                for (int i = 0; i < remainder; i++) {
                    result[filledCount + i] = extra[i];
                }
                String log = "";
                for (int i = 0; i < result.length; i++) {
                    log += result[i] + ",";
                }
                LogUtil.debug("getALLValuesAppear", "getALLValuesThemeTrans\uff1a" + log);
                return result;
            }
        }
    }

    /**
     * Shuffles the first count elements in place, swapping each position with a random one from 0
     * to count − 1, and returns the same array; elements from count onward are untouched. A null
     * array gives null, and a count of 0 leaves the array as it is.
     */
    private static int[] shuffle(int[] values, int count) {
        if (values == null) {
            return null;
        }
        Random random = new Random(TimeUtil.currentTimeMillis());
        for (int i = 0; i < count; i++) {
            int next = random.nextInt(count);
            int tmp = values[i];
            values[i] = values[next];
            values[next] = tmp;
        }
        return values;
    }

    /**
     * Fills a title-theme entity for a theme id. Ids 0 and 1 are set up directly. Ids 2 to 10 and
     * ids from 30000 read config.json from a theme directory to choose a fold size, picture
     * sequence and music, plus optional transition, filter, move and particle settings. Any other
     * id is reset to theme 0. The entity is returned in every case, even when reading or parsing
     * stops part way, so callers may receive partly filled fields.
     */
    public static FxTitleEntity buildFxTitleEntity(int fxThemeId, int pathIndex, String themePath, boolean DL, boolean isNew, int width, int height) {
        FxTitleEntity titleFxEntity = null;
        // With isNew a fresh entity is built; otherwise the shared instance from
        // getFxTitleEntityInstance is changed in place and returned, so every holder of that
        // instance sees the result.
        if (isNew) {
            titleFxEntity = new FxTitleEntity();
            titleFxEntity.setTrans(FxTitleEntity.getFxTitleEntityInstance().getTrans());
        } else {
            titleFxEntity = FxTitleEntity.getFxTitleEntityInstance();
        }
        titleFxEntity.index = pathIndex;

        // These fields are reset before branching, so values left on the shared instance by an
        // earlier call do not carry over into this theme.
        titleFxEntity.foldSize = 0;
        titleFxEntity.musicConfig = null;
        titleFxEntity.themeFilePath = null;
        titleFxEntity.particleVS = "";
        titleFxEntity.particleFS = "";
        titleFxEntity.particleConfigPath = "";
        titleFxEntity.fxThemeId = fxThemeId;
        if (fxThemeId == 0) {
            titleFxEntity.setMove(FxTitleEntity.Move.NONE);
            titleFxEntity.setTrans(FxTitleEntity.Trans.NONE);
            titleFxEntity.setFilter(FxTitleEntity.Filter.NONE);
            return titleFxEntity;
        } else if (fxThemeId == 1) {
            // DL chooses the move mode here and also fixes the target ratio at 1 in the size
            // search below.
            if (DL) {
                titleFxEntity.setMove(FxTitleEntity.Move.RANDOM);
            } else {
                titleFxEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
            }
            titleFxEntity.fxThemeId = 1;
            titleFxEntity.setTrans(FxTitleEntity.Trans.FADE);
            titleFxEntity.setFilter(FxTitleEntity.Filter.NONE);
            // Theme 1 uses a fixed music file name and returns without reading any config.json.
            titleFxEntity.musicConfig = "music_preload_romantic_moonlight.aac";
            return titleFxEntity;
        }
        String themeFilePath = FileManager.getThemeDir();
        titleFxEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
        titleFxEntity.setFilter(FxTitleEntity.Filter.NONE);
        // Ids from 30000 up use the caller's themePath as the directory, with config.json appended
        // directly, so that path must already end with a separator.
        if (fxThemeId >= 30000) {
            themeFilePath = themePath;
            titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
        } else {
            switch (fxThemeId) {
                case 2: {
                    themeFilePath += "strawberry/";
                    titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);

                    break;
                }
                case 3: {
                    themeFilePath += "nature/";
                    titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);

                    break;
                }
                case 4: {
                    themeFilePath += "bearlove/";
                    titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);

                    break;
                }
                case 5: {
                    themeFilePath += "purelove/";
                    titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);

                    break;
                }
                case 6: {
                    themeFilePath += "baby/";
                    titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);

                    break;
                }
                case 7: {
                    themeFilePath += "birthday/";
                    titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);

                    break;
                }
                case 8: {
                    themeFilePath += "declare/";
                    titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    break;
                }
                case 9: {
                    themeFilePath += "cinema/";
                    titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    break;
                }
                case 10: {
                    themeFilePath += "starrysky/";
                    titleFxEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    break;
                }
                // Negative ids and ids 11 to 29999 end up as theme 0 with every mode NONE, and the
                // stored fxThemeId is overwritten with 0.
                default: {
                    titleFxEntity.fxThemeId = 0;
                    titleFxEntity.setMove(FxTitleEntity.Move.NONE);
                    titleFxEntity.setTrans(FxTitleEntity.Trans.NONE);
                    titleFxEntity.setFilter(FxTitleEntity.Filter.NONE);
                    return titleFxEntity;
                }
            }
        }
        try {
            // A missing config.json returns the entity with its modes set by the branch above and
            // themeFilePath still null.
            String config = TextFileReader.readText(themeFilePath + "config.json");
            if (config == null) {
                return titleFxEntity;
            }
            JSONObject fxJsonObject = new JSONObject(config);
            //获取sizes
            JSONArray sizes = fxJsonObject.getJSONArray("sizefold");
            String[] sizeString = new String[sizes.length()];
            float[] targetSize = new float[sizes.length()];
            // Target ratio: 1 when DL is set or either dimension is 0, otherwise width / height,
            // so 1920×1080 gives 1.778.
            float targetFoldSize = 1f;
            if (!DL) {
                if (width != 0 && height != 0) {
                    targetFoldSize = (float) width / (float) height;
                }
            }
            String size = "";
            for (int i = 0; i < sizeString.length; i++) {
                sizeString[i] = sizes.getString(i);
                int foldIndex = sizeString[i].indexOf(":");
                // Each entry is "W:H"; "16:9" becomes 1.7778. An entry without ':' makes substring
                // throw, and the outer catch logs it, returning the entity with foldSize still 0.
                targetSize[i] = Float.parseFloat(sizeString[i].substring(0, foldIndex)) / Float.parseFloat(sizeString[i].substring(foldIndex + 1, sizeString[i].length()));
                // An exact float match takes that entry's width part as foldSize. 1080×1920
                // against "9:16" gives 0.5625 on both sides, so foldSize is 9.
                if (targetFoldSize == targetSize[i]) {
                    size = sizeString[i].substring(0, sizeString[i].indexOf(":"));
                    titleFxEntity.foldSize = Integer.valueOf(size);
                    break;
                } else {
                    if (i > 0) { //取上一个和下一个的比例均值，如果当前的比例比均值小，返回上一个。
                        // Otherwise the target is compared with the midpoint of the previous and
                        // current ratios. With sizefold ["9:16", "1:1", "16:9"] and a target of
                        // 4/3: at "1:1" the midpoint is 0.78 and 1.333 is above it; at "16:9" the
                        // midpoint is 1.389 and 1.333 is below it, so "1:1" is chosen and foldSize
                        // is 1.
                        if (targetFoldSize <= (targetSize[i - 1] + targetSize[i]) / 2f) {
                            size = sizeString[i - 1].substring(0, sizeString[i - 1].indexOf(":"));
                            titleFxEntity.foldSize = Integer.valueOf(size);
                            break;
                        }
                    }
                }
            }
            //从json中获取不到指定的比例，选择16:9 和 1:1,还获取不到return默认值。
            if (titleFxEntity.foldSize == 0) {
                // With the list above and a target of 2.0, the first pass finds nothing; this
                // search from the end finds "16:9" and sets foldSize to 16.
                for (int i = sizeString.length - 1; i >= 0; i--) {
                    sizeString[i] = sizes.getString(i);
                    if (sizeString[i].equals("16:9")) {
                        size = sizeString[i].substring(0, sizeString[i].indexOf(":"));
                        titleFxEntity.foldSize = Integer.valueOf(size);
                        break;
                    }
                }
                if (titleFxEntity.foldSize == 0) {
                    for (int i = 0; i < sizeString.length; i++) {
                        sizeString[i] = sizes.getString(i);
                        if (sizeString[i].equals("1:1")) {
                            size = sizeString[i].substring(0, sizeString[i].indexOf(":"));
                            titleFxEntity.foldSize = Integer.valueOf(size);
                            break;
                        }
                    }
                }
                // No usable size was found: the entity is returned with themeFilePath still null
                // and no picture sequence read.
                if (titleFxEntity.foldSize == 0) {
                    return titleFxEntity;
                }
            }
            // themeFilePath is assigned only once a fold size has been chosen.
            titleFxEntity.themeFilePath = themeFilePath;

            // The size block key joins "size" with the width part, so foldSize 16 reads "size16",
            // and its picSequence array is copied out. A missing block or musicConfig throws
            // JSONException, which is logged, and the entity keeps whatever was set before the
            // failure.
            JSONObject config_2 = fxJsonObject
                    .getJSONObject("size" + size);
            JSONArray jsonArray = config_2.getJSONArray("picSequence");
            String[] picSequence = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                picSequence[i] = jsonArray.getString(i);
            }
            titleFxEntity.picSequence = picSequence;
            titleFxEntity.musicConfig = fxJsonObject
                    .getString("musicConfig");

            // trans, filter and move may override the branch defaults. Enum.valueOf needs the
            // exact constant name, case included; an empty value is skipped and an unknown name is
            // logged, and both leave the current mode.
            if (fxJsonObject.has("trans")) {
                if (!fxJsonObject.getString("trans").equals("")) {
                    try {
                        titleFxEntity.setTrans(Enum.valueOf(FxTitleEntity.Trans.class,
                                fxJsonObject.getString("trans")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (fxJsonObject.has("filter")) {
                if (!fxJsonObject.getString("filter").equals("")) {
                    try {
                        titleFxEntity.setFilter(Enum.valueOf(FxTitleEntity.Filter.class,
                                fxJsonObject.getString("filter")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (fxJsonObject.has("move")) {
                if (!fxJsonObject.getString("move").equals("")) {
                    try {
                        titleFxEntity.setMove(Enum.valueOf(FxTitleEntity.Move.class,
                                fxJsonObject.getString("move")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A non-empty particle name is turned into a path under the theme directory, and the
            // particle shader and config names are joined to the same directory.
            titleFxEntity.particle = fxJsonObject.has("particle") ? fxJsonObject.getString("particle") : "";
            if (!titleFxEntity.particle.equals("")) {
                titleFxEntity.particle = themeFilePath + titleFxEntity.particle;
                titleFxEntity.particleVS = fxJsonObject.has("particleV") ? themeFilePath + fxJsonObject.getString("particleV") : "";
                titleFxEntity.particleFS = fxJsonObject.has("particleV") ? themeFilePath + fxJsonObject.getString("particleF") : "";
                titleFxEntity.particleConfigPath = fxJsonObject.has("particleV") ? themeFilePath + fxJsonObject.getString("particleConfig") : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return titleFxEntity;

    }

    /**
     * Turns a positive id into a theme id by adding 60000: 3 gives 60003, which
     * getThemeConfigValue lists as its own entry. Zero and negative ids give 0.
     */
    public static int toFxThemeId(int id) {
        if (id > 0) {
            return id + 60000;
        }
        return 0;
    }

    /**
     * Maps theme ids 0 to 10 to picker positions 1 to 11, each position used once; for example
     * theme 4 sits at position 8 and theme 8 at position 5. Any other theme id, including those
     * from 30000 and 60000 up, gives -1.
     */
    public static int toFxSortIndex(int fxThemeId) {
        int result = -1;
        switch (fxThemeId) {
            case 0: {
                result = 1;
                break;
            }
            case 1: {
                result = 2;
                break;
            }
            case 2: {
                result = 3;
                break;
            }
            case 3: {
                result = 4;
                break;
            }
            case 4: {
                result = 8;
                break;
            }
            case 5: {
                result = 7;
                break;
            }
            case 6: {
                result = 11;
                break;
            }
            case 7: {
                result = 10;
                break;
            }
            case 8: {
                result = 5;
                break;
            }
            case 9: {
                result = 6;
                break;
            }
            case 10: {
                result = 9;
                break;
            }
        }

        return result;
    }

    /**
     * Maps some transition ids to a subtype number, with 0 for ids -1 and 0 and for every id not
     * listed, such as 2001, 2002, 2004, 2006, 2008, 2013 and 2016. Each listed transition id gets
     * a different value.
     */
    public static int getFxSubtypeId(int FxId) {
        int subTypeId = 0;
        switch (FxId) {
            case -1:
            case 0:
                subTypeId = 0;
                break;
            case 2003:
                subTypeId = 12;
                break;
            case 2005:
                subTypeId = 20;
                break;
            case 2007:
                subTypeId = 19;
                break;
            case 2009:
                subTypeId = 18;
                break;
            case 2010:
                subTypeId = 1;
                break;
            case 2011:
                subTypeId = 21;
                break;
            case 2012:
                subTypeId = 17;
                break;
            case 2014:
                subTypeId = 15;
                break;
            case 2015:
                subTypeId = 16;
                break;
        }
        return subTypeId;
    }
}
