// Stand-in for the GL render engine's texture (hl.productor.fxlib.Texture, not served). No GL: an
// upload succeeds when there is something to upload and only the size is kept.
package hl.productor.fxlib;

import android.graphics.Bitmap;

public class Texture {
    int width;
    int height;

    public Texture() {
    }

    public boolean updateFromBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return false;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        color = bitmap.getPixel(width / 2, height / 2);
        if (recycle) {
            bitmap.recycle();
        }
        return true;
    }

    public void copyFromFramebuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        width = 0;
        height = 0;
    }

    /** Drops every texture of the GL context; nothing is held without GL. */
    public static void releaseAll() {
    }

    // Members used by the media pins and the preview engine.

    /** 1 = RGB565, 2 = RGBA8888: the pixel format of read-back frames. */
    public static int pixelFormat = 2;
    public static int clearFlag;
    int glId;
    int rotation;
    /** The picture's colour at its centre (ARGB), what the stand-in renderer composes frames of. */
    int color;
    Texture background;
    java.nio.ByteBuffer buffer;
    int readWidth, readHeight;

    public Texture(int glId) {
        this.glId = glId;
    }

    public void create() {
    }

    public boolean isReady() {
        return true;
    }

    public void setRotation(int degrees) {
        rotation = degrees;
    }

    public boolean loadBitmap(Bitmap bitmap, boolean recycle) {
        return updateFromBitmap(bitmap, recycle);
    }

    public void setBitmap(Bitmap bitmap, boolean recycle) {
        updateFromBitmap(bitmap, recycle);
    }

    /**
     * Uploads part of a bitmap, given in the texture's rotated orientation (at 90 or 270 degrees a
     * landscape bitmap is a portrait picture); fails, as the upload would, when the part is not
     * inside the picture.
     */
    public boolean loadBitmapRegion(Bitmap bitmap, int x, int y, int w, int h) {
        if (bitmap == null)
            return false;
        boolean turned = rotation % 180 != 0;
        int pw = turned ? bitmap.getHeight() : bitmap.getWidth();
        int ph = turned ? bitmap.getWidth() : bitmap.getHeight();
        if (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > pw || y + h > ph) {
            return false;
        }
        width = w;
        height = h;
        color = turned ? bitmap.getPixel(y + h / 2, x + w / 2) : bitmap.getPixel(x + w / 2, y + h / 2);
        return true;
    }

    public void setBackground(Texture texture) {
        background = texture;
    }

    /** Draws src through the texture-coordinate matrix at w x h. */
    public void drawTexture(Texture src, float[] matrix, int w, int h) {
        width = w;
        height = h;
        color = src != null ? src.color : 0;
    }

    /** Draws the cw x ch part at (x, y) of src's w x h frame. */
    public void drawTexture(Texture src, float[] matrix, int w, int h, int x, int y, int cw, int ch) {
        width = cw;
        height = ch;
        color = src != null ? src.color : 0;
    }

    public void updateFromBuffer(int w, int h, java.nio.ByteBuffer pixels) {
        width = w;
        height = h;
    }

    public boolean updateFromBufferRegion(java.nio.ByteBuffer pixels, int w, int h, int x, int y, int cw, int ch) {
        if (x < 0 || y < 0 || cw <= 0 || ch <= 0 || x + cw > w || y + ch > h) {
            return false;
        }
        width = cw;
        height = ch;
        return true;
    }

    public void setSourceTexture(int glId, int w, int h) {
        this.glId = glId;
        width = w;
        height = h;
    }

    public void resetFrame() {
    }

    public void clearBuffer() {
    }

    public java.nio.ByteBuffer getByteBuffer() {
        return buffer;
    }

    /** Read-backs (readPixels) go into this buffer. */
    public void setBuffer(java.nio.ByteBuffer b) {
        buffer = b;
    }

    public void setReadSize(int w, int h) {
        readWidth = w;
        readHeight = h;
    }

    /** Reads h rows of w pixels from row srcRow of the bound frame buffer into row dstRow. */
    public void readPixels(int srcRow, int dstRow, int w, int h) {
    }
}
