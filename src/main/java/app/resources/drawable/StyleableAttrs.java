package app.resources.drawable;

import com.xcamera.bvideo.cam.R;

/**
 * Styleable arrays read by index. superlistview: 0 clipToPadding, 1 dividerColor, 2 dividerHeight,
 * 3 emptyLayout, 4 moreProgressLayout, 5 padding, 6 paddingBottom, 7 paddingLeft, 8 paddingRight,
 * 9 paddingTop, 10 refreshEnabled, 11 scrollbarStyle, 12 selector, 13 the view layout.
 * supergridview: 0 numColumns, 1 horizontalSpacing, 2 verticalSpacing (attrs_musicstore.xml).
 */
public final class StyleableAttrs {
    public static final int[] superlistview = R.styleable.superlistview;
    public static final int[] supergridview = R.styleable.supergridview;
}
