/*
 * Holds decoded bitmaps in memory under string keys and recycles the least recently used ones once
 * their byte total passes a limit. The LinkedHashMap is built in access order, so get and put move
 * a key to the end and trimToSize evicts from the front. A separate reference-count map is kept
 * per key; put drops a key's count, and eviction does not look at counts.
 */
package com.obsavel.videoeditor.imageloader;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.NumberUtils;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemoryCache {

    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private HashMap<String, Integer> refCounts = new HashMap<String, Integer>();
    /**
     * Running sum of sizeOf for cached bitmaps, kept in step by put, trimToSize and clear.
     */
    private long currentSize = 0;
    private long maxSize = 1000000;
    private List<String> pinnedKeys;

    public MemoryCache() {
        clear();
        // Starts from a tenth of the heap limit; setLimit may lower it further.
        long maxMemory = Runtime.getRuntime().maxMemory() / 10;
        setLimit(maxMemory);
    }

    public void setLimit(long new_limit) {
        // Room for 30 bitmaps of imageWidth x imageHeight at 4 bytes per pixel, e.g. 480*320*4*30
        // = 18,432,000 bytes; with a 256 MB heap the tenth, about 26.8 million bytes, is capped to
        // that.
        long videomax = ImageLoader.imageWidth * ImageLoader.imageHeight * 4 * 30;
        if(new_limit > videomax){
            this.maxSize = videomax;
        }else{
            this.maxSize = new_limit;;
        }

        SystemRuntimeInfo.logMemory("MemoryCache setLimit:");
        LogUtil.debug("MemoryCache", "MemoryCache limitMemory: " +
                NumberUtils.formatDecimal((double) maxSize / 1024 / 1024, 4, 4) + "MB");
    }

    /**
     * Drops only the key's reference count; the cached bitmap stays.
     */
    public void remove(String id) {
        try {
            if(refCounts.containsKey(id))
                refCounts.remove(id);

        } catch(NullPointerException e) {

        }
    }

    private void trimToSize() {
        LogUtil.debug("MemoryCache", "checkSize size=" + NumberUtils.formatDecimal((double) currentSize / 1024 / 1024, 4, 4)
                + "MB length=" + cache.size());
        // Walks from least recently used, recycling each evicted bitmap, so callers still holding
        // one must not draw it again; stops as soon as the total fits. A just-added entry sits
        // last and goes only if removing all older unpinned ones was not enough.
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = iterator.next();
                // pinned keys are never evicted
                if(pinnedKeys != null && pinnedKeys.contains(entry.getKey()))
                    continue;

                Bitmap bitmap = entry.getValue();
                currentSize -= sizeOf(bitmap);
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    LogUtil.debug("MemoryCache", "checkSize bitmap recycle~");
                }
                iterator.remove();
                if (currentSize <= maxSize)
                    break;
            }
            LogUtil.debug("MemoryCache", "checkSize Clean cache. New size "
                    								+ cache.size());
        }
    }

    /**
     * A new key starts at 1; an existing one is incremented, or reset to 1 when refCountReduce is
     * true.
     */
    public void updateRefCount(String id, boolean refCountReduce) {
        try {
            if(!refCounts.containsKey(id))
                refCounts.put(id, 1);
            else {
                int refCountValue = refCountReduce ? 1 : 1 + refCounts.get(id);
                refCounts.put(id, refCountValue);
            }
        }catch(NullPointerException e) {

        }
    }

    /**
     * Also marks the key as recently used, since the map is in access order.
     */
    public Bitmap get(String id) {
        try {
            if (!cache.containsKey(id))
                return null;

            return cache.get(id);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    public void put(String id, Bitmap bitmap) {
        LogUtil.debug("MemoryCache", "put id="+id+" before size:" + NumberUtils.formatDecimal((double) currentSize
                / 1024 / 1024, 4, 4) + "MB");
        SystemRuntimeInfo.logMemory("MemoryCache put before:");
        try {
            remove(id);

            // An existing key keeps its old bitmap; the new one is neither stored nor recycled.
            if (cache.containsKey(id))
                return;

            if (bitmap == null || bitmap.isRecycled())
                return;

            cache.put(id, bitmap);

            if (bitmap == null || bitmap.isRecycled())
                return;

            currentSize += sizeOf(bitmap);
            LogUtil.debug("MemoryCache", "put after size:" + NumberUtils.formatDecimal((double) currentSize
                    / 1024 / 1024, 4, 4) + "MB");
            trimToSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        SystemRuntimeInfo.logMemory("MemoryCache put after:");
    }

    public void clear() {
        LogUtil.debug("MemoryCache", "clear all~");
        SystemRuntimeInfo.logMemory("MemoryCache clear before:");
        try {
            // Recycles every cached bitmap before emptying the map, then resets the size and
            // counts and asks for a GC.
            if(cache != null && cache.size() != 0) {
                for(Bitmap bmp : cache.values()) {
                    if(bmp != null && !bmp.isRecycled())
                        bmp.recycle();
                }
                cache.clear();
            }
            currentSize = 0;
            refCounts.clear();
            System.gc();
        } catch(Exception e) {
            LogUtil.error("MemoryCache", "清理内存出错 NullPointer");
            e.printStackTrace();
        }
        SystemRuntimeInfo.logMemory("MemoryCache clear after:");
    }

    long sizeOf(Bitmap bitmap) {
        if(bitmap == null)
            return 0;
        // Bytes per row times rows, e.g. a 120 x 120 ARGB_8888 bitmap has 480-byte rows and takes
        // 57,600 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
