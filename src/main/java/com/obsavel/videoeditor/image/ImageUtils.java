/*
 * Three independent static helpers with no shared state: one reads an image file's size and EXIF
 * rotation without decoding its pixels, one scales a bitmap to a width, and one redraws a bitmap
 * through a colour matrix. Both bitmap methods can recycle their source, so callers must not use
 * it afterwards when they pass true.
 */
package com.obsavel.videoeditor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Image helpers of the media sources.
 */
public class ImageUtils {
    /** {width, height, rotation in degrees} of an image file, read without decoding it. */
    public static int[] readImageInfo(String path) throws IOException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        // A missing or non-image file leaves the sizes at zero or below, which is reported as
        // FileNotFoundException.
        if (opt.outWidth <= 0 || opt.outHeight <= 0)
            throw new FileNotFoundException(path);
        int rotation;
        // Mirrored and transposed EXIF orientations fall through to the default and count as no
        // rotation.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return new int[]{opt.outWidth, opt.outHeight, rotation};
    }

    /** Scales to the given width, keeping the aspect ratio (at least 1x1). */
    public static Bitmap resizeBitmap(Bitmap src, int width, boolean recycle) {
        int w = Math.max(1, width);
        // The height keeps the aspect ratio, e.g. 1920x1080 scaled to width 640 gives
        // 1080*640/1920 = 360; the floor of 1 stops a very wide image from reaching 0.
        int h = Math.max(1, src.getHeight() * w / src.getWidth());
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, true);
        // createScaledBitmap may return the source itself when the size is unchanged, and
        // recycling it would then free the result.
        if (recycle && out != src)
            src.recycle();
        return out;
    }

    /**
     * Brightness and contrast scale the colour channels, saturation 0..1 greys them out, and hue
     * turns them by the given degrees.
     */
    public static Bitmap adjustBitmap(Bitmap src, float brightness, float contrast, float saturation, int hue, boolean recycle) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        ColorMatrix scale = new ColorMatrix();
        // Brightness and contrast are folded into one factor on R, G and B, e.g. 1.2 and 0.5 give
        // 0.6; alpha stays at 1.
        float s = brightness * contrast;
        scale.setScale(s, s, s, 1f);
        cm.postConcat(scale);
        if (hue != 0) {
            ColorMatrix rotate = new ColorMatrix();
            rotate.setRotate(0, hue);
            cm.postConcat(rotate);
        }
        // The result is always a new bitmap, so the source can be recycled here without a check.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        if (recycle)
            src.recycle();
        return out;
    }
}
