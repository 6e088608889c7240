/*
 * Shows a one-off HTML tip bubble in a PopupWindow hanging below an anchor view. showPopupTip
 * checks the anchor and fills a layout with the parsed string resource. It then sizes the window
 * from its own text measurements: the single-line width capped at a dimension resource, a line
 * count estimated from that cap, and the font's line height. It places the bubble so a fixed point
 * near one edge sits over the anchor's centre. After a short delay it re-reads the laid-out line
 * count and resizes the window if the estimate was off.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;

public class PopupTipHelper {
	/**
	 * The window takes focus but ignores touches on itself, and touches outside it dismiss it. The
	 * background is fully transparent, so the inflated layout does all the visible drawing. The
	 * listener runs on every dismissal.
	 */
	private static android.widget.PopupWindow createPopupWindow(View popupLay, int width, int height,
			PopupWindow.OnDismissListener listener) {
		android.widget.PopupWindow popup = new android.widget.PopupWindow(
				popupLay, width, height);
		popup.setAnimationStyle(R.style.popup_animation);
		popup.setFocusable(true);
		popup.setTouchable(false);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popup.update();
		popup.setOnDismissListener(listener);
		return popup;
	}

	/**
	 * Returns the single-line width of the plain text, capped at pop_tip_max_width. For example,
	 * 450px of text with a 200px cap gives 200.
	 */
	private static int clampedTextWidth(String textContent, TextView textView) {
	    int borderWidth = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);
        int textWidth = (int) textView.getPaint().measureText(textContent);

	    textWidth = (int) Math.ceil(textWidth);
	    if (textWidth >= borderWidth) {
	        textWidth = borderWidth;
        }

	    return textWidth;
    }

	/**
	 * Estimates wrapped lines by dividing the single-line width by the cap and rounding up: 450px
	 * over 200px gives ceil(2.25) = 3. Word breaks can make the real count higher, which the
	 * delayed check in showPopupTip corrects.
	 */
	private static int lineCountForText(String textContent, TextView textView) {
        int borderWidth = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);
	    int textWidth = (int) textView.getPaint().measureText(textContent);

        int lineCount = (int) Math.ceil((float)textWidth/(float)borderWidth);
	    return lineCount;
    }

    /**
     * Lines times line height, plus spacing between each pair of lines. For example, 3 lines of
     * 20px with 0 spacing gives 60.
     */
    private static int totalTextHeight(int lineCount, float lineHeight, float lineSpacing) {
        return (int) Math.ceil(lineCount * lineHeight + (lineCount - 1) * lineSpacing);
    }

    /**
     * Sets the view's own TextPaint to pop_tips_text_size, then takes descent minus ascent,
     * rounded up, as one line's height. In showPopupTip the width and line count are measured
     * before this call changes the paint.
     */
    private static float textLineHeight(String textContent, TextView textView) {
	    TextPaint textPaint = textView.getPaint();
        int textSize = textView.getResources().getDimensionPixelSize(R.dimen.pop_tips_text_size);

        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;

        return (float) Math.ceil(fontHeight);
    }

	/**
	 * Returns null when the resource cannot be loaded or parsed, and showPopupTip then gives up
	 * without showing anything.
	 */
	private static Spanned parseHtmlText(Context context, int textRes) {
		Spanned spanned = null;
		try {
			spanned = Html.fromHtml(context.getResources().getString(textRes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spanned;
	}

	@SuppressLint("NewApi")
	public static android.widget.PopupWindow showPopupTip(final Context context,
			final View anchor,
			int textRes, int offsetX, int offsetY, int position,
			android.widget.PopupWindow.OnDismissListener listener) {
		// The offsets below depend on the anchor's width, so an absent, hidden or not yet laid out
		// anchor yields null instead of a popup.
		if (null == anchor)
			return null;
		if (anchor.getVisibility() != View.VISIBLE)
			return null;
		if (0 == anchor.getWidth() || 0 == anchor.getHeight())
			return null;
		final float density = anchor.getResources().getDisplayMetrics().density;
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View popupLay = mLayoutInflater.inflate(R.layout.popup_tips_center, null);

		TextView textView = (TextView) popupLay.findViewById(R.id.textView_poptipscenter);
        textView.setBackgroundResource(R.drawable.pop_up_right);

        anchor.getResources().getDimensionPixelSize(R.dimen.pop_tips_lay_padding);
        // Position 2 swaps in the pop_up_left background and, further down, measures the offset
        // from the popup's left edge. Any other value keeps pop_up_right.
        if (position == 2) {
            textView.setBackgroundResource(R.drawable.pop_up_left);
        } else if (position == 3) {
            textView.setBackgroundResource(R.drawable.pop_up_right);
        }

        Spanned spanned = parseHtmlText(context, textRes);

		if (spanned == null) {
			return null;
		}

		textView.setText(spanned);

		final int initialLines = lineCountForText(spanned.toString(), textView);
        final int textWidth = clampedTextWidth(spanned.toString(), textView);
        final float lineHeight = textLineHeight(spanned.toString(), textView);
        final float lineSpacing = 0;
        final int textHeight = totalTextHeight(initialLines, lineHeight, lineSpacing);

        // Adds padding scaled with 1.5 as the base density. At density 3.0 that is 40px of extra
        // width and 70px of extra height.
        final int mainWidth = textWidth + (int) (20 * density / 1.5f);
        final int mainHeight = textHeight + (int) (35 * density / 1.5f);

        final android.widget.PopupWindow popup = createPopupWindow(popupLay, mainWidth, mainHeight, listener);

        LogUtil.debug(null, ">>>>>>>>>>>>" + mainWidth + "====" + mainHeight + "---" + lineHeight + "===" + textHeight);
        // Shifts the popup left so the point 32*density/1.5 in from its right edge sits over the
        // anchor's centre. At density 3.0, popup width 240 and anchor width 100, that is 240 - 64
        // - 50 = 126. For position 2 it is 64 - 50 = 14, measured from the left edge instead.
        int popUpOffset = (int) (mainWidth - (32 * density / 1.5f) - anchor.getWidth()/2);
        if (position == 2) {
            popUpOffset = (int) (32 * density / 1.5f - anchor.getWidth()/2);
        }
        popup.showAsDropDown(anchor, -popUpOffset + offsetX, offsetY);

        // Once laid out, resize the popup if the real line count differs from the estimate
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // By now the TextView has been laid out inside the window, so getLineCount gives
                // the real wrapped count. When it differs, only the height changes, and the
                // position is recomputed with the same formula.
                int newLines = textView.getLineCount();
                if (initialLines != newLines) {
                    int newTextHeight = totalTextHeight(newLines, lineHeight, lineSpacing);
                    int newWidth = textWidth + (int) (20 * density / 1.5f);
                    int newHeight = newTextHeight + (int) (density * 35 / 1.5f);

                    int popUpOffset = (int) (mainWidth - density * 32 / 1.5f - anchor.getWidth()/2);
                    if (position == 2) {
                        popUpOffset = (int) (density * 32 / 1.5f - anchor.getWidth()/2);
                    }
                    popup.update(anchor, -popUpOffset + offsetX, offsetY, newWidth, newHeight);
                }

                LogUtil.debug("PopupWindowHelper", "new lines:" + newLines);
            }
        }, 10);

        return popup;
	}

}
