// Stand-in for the GL render engine's timeline item (hl.productor.fxlib.FxItem, not served): one
// effect over a time range, with two input textures, two per-input filters and its parameters.
// Parameters are collected and handed to the effect when the batch is closed with "end".
package hl.productor.fxlib;

import java.util.ArrayList;
import java.util.List;

public class FxItem {
    final FxBase fx;
    public final float startTime;
    public final float endTime;
    public final int id;
    int aspectType;
    private final Texture[] textures = new Texture[2];
    private final FxBase[] filters = new FxBase[2];
    private final List<String[]> params = new ArrayList<String[]>();

    public FxItem(FxBase fx, float start, float end) {
        this(fx, start, end, 0);
    }

    public FxItem(FxBase fx, float start, float end, int id) {
        this.fx = fx;
        this.startTime = start;
        this.endTime = end;
        this.id = id;
    }

    public FxBase getFx() {
        return fx;
    }

    public void setParam(FxBase target, int index, String key, String value) {
        if ("end".equals(key) && value == null) {
            if (target != null) {
                for (String[] p : params)
                    target.setParam(p[0], p[1]);
            }
            params.clear();
            return;
        }
        params.add(new String[]{key, value});
    }

    public void setAspectType(int type) {
        aspectType = type;
    }

    public void setTexture(int index, Texture texture) {
        textures[index] = texture;
    }

    public Texture getTexture(int index) {
        return textures[index];
    }

    public void setFilter(int index, FxBase filter) {
        filters[index] = filter;
    }
}
