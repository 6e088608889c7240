package org.xvideo.videoeditor.database;

/**
 * The theme handed to the theme effect: built from the project's title entity.
 */
public class FxThemeEntity {
    public final FxTitleEntity titleEntity;

    public FxThemeEntity(FxTitleEntity titleEntity) {
        this.titleEntity = titleEntity;
    }
}
