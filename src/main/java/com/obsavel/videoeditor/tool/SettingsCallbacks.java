/*
 * start copies index into remaining and posts tick on the main looper. Each tick shows remaining,
 * replays the animation, decrements it and reposts itself a second later. When remaining reaches
 * 0, the next tick hides the view and calls the listener once, whereas reset cancels the pending
 * tick with no callback. For example, index 3 shows 3, 2, 1, and the listener runs about three
 * seconds after start.
 */
package com.obsavel.videoeditor.tool;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Self-timer countdown: shows N, N-1 ... 1 on its TextView, one number a second with the given
 * animation, then hides the text and tells the listener.
 */
public class SettingsCallbacks {

    public interface SettingsListener {
        void onSettingsChanged(SettingsCallbacks settings);
    }

    private static final long TICK_MS = 1000;
    private final TextView target;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SettingsListener listener;
    private Animation animation;
    /** Seconds to count from; the constructor's length until setIndex changes it. */
    private int index;
    private int remaining;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // With index 0 or less no number is shown: the first tick hides the text and calls the
            // listener at once.
            if (remaining <= 0) {
                running = false;
                target.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onSettingsChanged(SettingsCallbacks.this);
                }
                return;
            }
            target.setVisibility(View.VISIBLE);
            target.setText(String.valueOf(remaining));
            if (animation != null) {
                target.startAnimation(animation);
            }
            remaining--;
            handler.postDelayed(this, TICK_MS);
        }
    };

    public SettingsCallbacks(TextView target, int lengthMs) {
        this.target = target;
        // Whole seconds: integer division drops the rest, so 2500 ms counts from 2.
        this.index = (int) (lengthMs / TICK_MS);
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setIndex(int seconds) {
        this.index = seconds;
    }

    public void start() {
        // Removing any pending tick first means a restart never runs two countdowns at once.
        handler.removeCallbacks(tick);
        remaining = index;
        running = true;
        handler.post(tick);
    }

    /** Stops the countdown without telling the listener. */
    public void reset() {
        running = false;
        handler.removeCallbacks(tick);
        target.clearAnimation();
        target.setVisibility(View.GONE);
    }

    public boolean isRunning() {
        return running;
    }
}
