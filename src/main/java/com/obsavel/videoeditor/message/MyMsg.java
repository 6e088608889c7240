package com.obsavel.videoeditor.message;

/**
 * A message: its id and its payload.
 */
public class MyMsg {
    private final int id;
    private final Object obj;

    public MyMsg(int id, Object obj) {
        this.id = id;
        this.obj = obj;
    }

    public int getId() {
        return id;
    }

    public Object getObj() {
        return obj;
    }
}
