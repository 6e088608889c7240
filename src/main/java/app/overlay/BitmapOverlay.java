package app.overlay;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.entity.U3dThemeEffectEntity;

import hl.productor.fxlib.FxItem;

/**
 * The title or watermark picture of a U3D theme clip, drawn over its item. The title area takes
 * the effect's width/height ratio at a fixed height; the render thread uploads it when needUpdate
 * is set.
 */
public class BitmapOverlay {
    static final int TITLE_HEIGHT = 128;
    public Bitmap bitmap;
    public Bitmap waterMark;
    public boolean needUpdate;
    public FxItem item;

    /** Reuses prev (and its picture when the size still fits) for the item, or makes a new one. */
    public static BitmapOverlay obtain(BitmapOverlay prev, U3dThemeEffectEntity config, FxItem item) {
        BitmapOverlay overlay = prev != null ? prev : new BitmapOverlay();
        overlay.item = item;
        if (config.textWhRatio > 0) {
            int w = Math.max(1, Math.round(TITLE_HEIGHT * config.textWhRatio));
            if (overlay.bitmap == null || overlay.bitmap.isRecycled()
                    || overlay.bitmap.getWidth() != w || overlay.bitmap.getHeight() != TITLE_HEIGHT) {
                overlay.bitmap = Bitmap.createBitmap(w, TITLE_HEIGHT, Bitmap.Config.ARGB_8888);
            }
        }
        return overlay;
    }
}
