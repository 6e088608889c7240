package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * Settings of a slideshow title/theme: its folder and picture sequence, music, and the clip move,
 * transition and filter it applies. Enum constant names are the values used in theme configs.
 */
public class FxTitleEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Move {
        NONE, RANDOM, RANDOM_NOT_SQUARE, ALLLEFT
    }

    public enum Trans {
        NONE, FADE, SHANBAI
    }

    public enum Filter {
        NONE
    }

    private static FxTitleEntity instance;

    public int index;
    public int fxThemeId;
    public int foldSize;
    public String musicConfig;
    public String themeFilePath;
    public String[] picSequence;
    public String particle = "";
    public String particleVS = "";
    public String particleFS = "";
    public String particleConfigPath = "";

    private Move move = Move.NONE;
    private Trans trans = Trans.NONE;
    private Filter filter = Filter.NONE;

    /** The shared entity of the current slideshow. */
    public static synchronized FxTitleEntity getFxTitleEntityInstance() {
        if (instance == null) {
            instance = new FxTitleEntity();
        }
        return instance;
    }

    public Move getMove() {
        return move;
    }

    public void setMove(Move move) {
        this.move = move;
    }

    public Trans getTrans() {
        return trans;
    }

    public void setTrans(Trans trans) {
        this.trans = trans;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
