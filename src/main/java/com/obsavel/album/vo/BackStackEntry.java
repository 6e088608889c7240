package com.obsavel.album.vo;

import android.os.Bundle;

/**
 * One page of AlbumActivity's own back stack: the page index and its arguments.
 */
public class BackStackEntry {
    private int index;
    private Bundle args;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Bundle getArgs() {
        return args;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }
}
