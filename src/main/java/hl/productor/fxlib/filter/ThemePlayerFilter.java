/*
 * Hands rendering to a ThemePlayer loaded from a path, feeding it frame 0 and a time measured from
 * the first render after the theme was loaded. loadTheme releases any previous player and marks
 * the start as pending, and onRender then latches that first t as startTime.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;
import com.obsavel.videoeditor.tool.LogUtil;
import render.theme.player.ThemePlayer;

public class ThemePlayerFilter extends BaseFilter {
	ThemePlayer theme = null;
	// 开始帧时间
	float startTime = 0.0f;
	// 开始帧标志
	Boolean startPending = false;

	int width;
	int height;

	public ThemePlayerFilter(String themePath, int width, int height) {
		this.width = width;
		this.height = height;
		if (themePath != null) {
			loadTheme(themePath);
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		if (theme != null) {
			theme.release();
			theme = null;
		}
	}

	@Override
	protected void onRender(float t) {
		// The start is latched even when no theme is loaded, so later frames still count from this
		// render.
		if (startPending) {
			startTime = t;
			startPending = false;
		}
		if (theme == null) {
			return;
		}
		theme.setSize(width, height);
		theme.setTexture(0, textures[0]);
		LogUtil.debug("", "theme.DrawFrame t=" + (t - startTime));
		// For example, a theme started at t = 3.2 and rendered at t = 5.0 draws theme time 1.8.
		theme.drawFrame(t - startTime);

	}

	private void loadTheme(String themePath) {
		// Frees any earlier player before replacing it, so only one player is held at a time.
		this.release();
		LogUtil.debug(null, "TimeOptimize PicInPic.LoadTheme begin");
		theme = ThemePlayer.load(themePath, 0);
		LogUtil.debug(null, "TimeOptimize PicInPic.LoadTheme end");
		startPending = true;
	}

	@Override
	public void setParam(String k, String v) {

	}
}
