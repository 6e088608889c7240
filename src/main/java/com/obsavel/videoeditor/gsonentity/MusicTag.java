package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * A music tag of the store: {"id": int, "name": str}.
 */
public class MusicTag implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
