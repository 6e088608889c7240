package com.obsavel.videoeditor.gsonentity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of music tags: {"icon_url": str, "name": str, "taglist": [MusicTag...]}.
 */
public class MusicAllTag {
    private String icon_url;
    private String name;
    private List<MusicTag> taglist;

    public String getIcon_url() {
        return icon_url;
    }

    public String getName() {
        return name;
    }

    /** Never null: a group without tags gives an empty list. */
    public List<MusicTag> getTaglist() {
        if (taglist == null) {
            taglist = new ArrayList<MusicTag>();
        }
        return taglist;
    }
}
