// Stand-in for the GL render engine's timeline (hl.productor.fxlib.VideoTrack, not served): the
// clip items (transitions between media pins) and the overlay items (stickers, texts, themes, fx),
// each active over [start, end). Items of one kind are removed by the aspect type FxManager gives
// their effect id.
package hl.productor.fxlib;

import android.content.Context;

import com.obsavel.videoeditor.filemanager.FxManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VideoTrack {
    private final List<FxItem> clipItems = new ArrayList<FxItem>();
    private final List<FxItem> items = new ArrayList<FxItem>();
    private int effectType;

    public synchronized void addItem(FxItem item) {
        items.add(item);
    }

    public synchronized void addClipItem(FxItem item) {
        clipItems.add(item);
    }

    public synchronized void removeItems(int fxId) {
        removeByAspect(items, FxManager.getFxAspectType(fxId));
    }

    public synchronized void removeClipItems(int fxId) {
        removeByAspect(clipItems, FxManager.getFxAspectType(fxId));
    }

    private static void removeByAspect(List<FxItem> list, int aspectType) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).aspectType == aspectType)
                list.remove(i);
        }
    }

    public synchronized void clearAll() {
        clipItems.clear();
        items.clear();
    }

    public synchronized void clearEffects() {
        clipItems.clear();
    }

    public synchronized void refresh() {
    }

    /** Adds the clip items and then the overlay items active at time t. */
    public synchronized void collectItems(float t, Vector<FxItem> video, Vector<FxItem> audio) {
        for (FxItem item : clipItems) {
            if (item.startTime <= t && t < item.endTime)
                video.add(item);
        }
        for (FxItem item : items) {
            if (item.startTime <= t && t < item.endTime)
                video.add(item);
        }
    }

    public synchronized float getDuration() {
        float d = 0;
        for (FxItem item : clipItems)
            d = Math.max(d, item.endTime);
        return d;
    }

    public void setEffectType(Context context, int type) {
        effectType = type;
    }
}
