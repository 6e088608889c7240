// Stand-in for the GL render engine's pin registry (hl.productor.fxlib.PinManager, not served):
// one MediaPin per timeline clip, set up from the clip (kind, file, trim, crop, rotation) and
// drawing into its own Texture, plus the list of image pins whose bitmaps are cached.
package hl.productor.fxlib;

import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.TrimSettings;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PinManager {
    private final ArrayList<MediaPin> pins = new ArrayList<MediaPin>();
    private final Map<ClipEntity, MediaPin> pinsByClip = new IdentityHashMap<ClipEntity, MediaPin>();
    public List<MediaPin> imagePins = new ArrayList<MediaPin>();

    public synchronized MediaPin obtainPin(ClipEntity clip) {
        MediaPin pin = pinsByClip.get(clip);
        if (pin == null) {
            pin = new MediaPin();
            pin.setRenderer(new Texture());
            pinsByClip.put(clip, pin);
            pins.add(pin);
        }
        pin.setSourceType(clip.type);
        pin.setSourcePath(clip.path);
        TrimSettings trim = new TrimSettings();
        trim.trimStartTime = clip.trimStartTime;
        trim.trimEndTime = clip.trimEndTime;
        trim.duration = clip.duration;
        pin.setTrimSettings(trim);
        pin.topLeftX = clip.cropX;
        pin.topLeftY = clip.cropY;
        pin.adjustWidth = clip.cropWidth;
        pin.adjustHeight = clip.cropHeight;
        pin.picWidth = clip.picWidth;
        pin.picHeight = clip.picHeight;
        pin.rotation = clip.rotation;
        pin.rotationOffset = clip.rotationOffset;
        return pin;
    }

    public synchronized MediaPin getPinForClip(ClipEntity clip) {
        return pinsByClip.get(clip);
    }

    public synchronized MediaPin getPinForTexture(Texture texture) {
        if (texture == null)
            return null;
        for (MediaPin pin : pins) {
            if (pin.getRenderer() == texture)
                return pin;
        }
        return null;
    }

    public synchronized MediaPin getPin(int index) {
        return pins.get(index);
    }

    public synchronized int getPinCount() {
        return pins.size();
    }

    public synchronized ArrayList<MediaPin> getPins() {
        return new ArrayList<MediaPin>(pins);
    }
}
