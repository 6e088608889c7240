// Stand-in for the render engine's slideshow theme effect (hl.productor.fxlib.filter.ThemeFilter,
// engine code not served; FxManager's id 22): keeps its size and the theme it was given; draws
// nothing without GL.
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;

import org.xvideo.videoeditor.database.FxThemeEntity;

public class ThemeFilter extends BaseFilter {
    public final int width;
    public final int height;
    public FxThemeEntity theme;
    public boolean released;

    public ThemeFilter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setTheme(FxThemeEntity theme) {
        this.theme = theme;
    }

    @Override
    public void release() {
        released = true;
        theme = null;
    }
}
