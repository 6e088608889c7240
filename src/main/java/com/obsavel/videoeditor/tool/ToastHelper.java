/*
 * Shows toasts through one Toast and TextView kept in static fields, reused between calls until
 * the styled variant replaces them. Every text path ends in showTextAt or showStyledToast. Both
 * set gravity and text, then map the requested duration onto the platform's two lengths. Durations
 * over 3.5 seconds start a Timer that calls show again every 100ms. The timer, task and counters
 * are guarded by lock, and starting a new long toast cancels the old timer.
 */
package com.obsavel.videoeditor.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows toasts with the app's own layouts. Durations above 3.5s are stretched
 * by re-showing the toast on a timer.
 */

public class ToastHelper {

    private static Toast toast;
    private static TextView toastText;
    /**
     * Set when toast holds the layout_toast_style_1 view, so the next showTextAt drops it and
     * inflates the default layout again.
     */
    private static boolean customToastPending;
    private static Timer timer;
    /**
     * Number of re-shows the current timer task should make, and how many it has made; both are
     * read and written only under lock.
     */
    private static int totalCount;
    private static int showCount;
    private static TimerTask timerTask;
    /**
     * Zero-length array used only as the monitor for the timer fields.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Catches anything show throws, so a failing re-show from the timer thread does not end the
     * timer task.
     */
    private static void showToast(){
        try {
            if (toast != null) {
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show toast with specified string resource id.
     *
     * @param id The specified string resource id.
     */
    public static void showStringRes(int id) {
        showText(VideoEditorApplication.getInstance().getResources().getString(id));
    }

    /**
     * Show toast with specified string resource id at the given gravity.
     *
     * @param id The specified string resource id.
     * @param gravity The specified gravity.
     */
    public static void showStringResWithDuration(int id,int gravity){
        // Takes a gravity only; the text is shown with duration 0, which equals
        // Toast.LENGTH_SHORT.
        showTextWithGravity(VideoEditorApplication.getInstance().getResources().getString(id), gravity);
    }

    /**
     * Forwards gravity and duration, with zero offsets.
     */
    public static void showStringResWithGravity(int id,int gravity,int duration){
        showTextWithDuration(VideoEditorApplication.getInstance().getResources().getString(id), gravity, duration);
    }

    public static void showText(String text) {
        // Gravity -1 keeps the default position, and the duration 0 passed on below equals
        // Toast.LENGTH_SHORT.
        showTextWithGravity(text,-1);
    }

    /**
     * Use this method to apply a standard style toast.
     * @param text The text of toast
     * @param gravity The position of toast
     * @param duration The duration the toast will stay on screen
     * @param xOffset The offsetX
     * @param yOffset The offsetY
     */
    public static void showStyledToast(String text,int gravity,
                                       int duration,int xOffset,
                                       int yOffset) {

        // Marks the toast as styled, so a later plain call rebuilds it with the default layout.
        customToastPending=true;

        View view = LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style_1, null);

        toastText = (TextView) view.findViewById(R.id.tv_toast_content);
        // Always builds a fresh Toast and view. The timer task calls show on whatever this field
        // holds at that moment.
        toast=new Toast(VideoEditorApplication.getInstance());
        toast.setView(view);

        /*gravity equals -1 means that gravity
          will use system default setting*/

        if (-1!=gravity) {
            toast.setGravity(gravity, xOffset, yOffset);
        }

        toastText.setText(text);

        // LENGTH_SHORT and LENGTH_LONG are the constants 0 and 1, so those two values pass
        // straight through. Other values are read as milliseconds: 1500 becomes short and 3000
        // becomes long.
        if (Toast.LENGTH_LONG==duration||Toast.LENGTH_SHORT==duration) {
            toast.setDuration(duration);
            showToast();
        } else if (duration<=2000){
            toast.setDuration(Toast.LENGTH_SHORT);
            showToast();
        } else if (duration<=3500) {
            toast.setDuration(Toast.LENGTH_LONG);
            showToast();
        } else{
            toast.setDuration(Toast.LENGTH_LONG);
            showToast();
            // Re-show the toast every 100ms for the time beyond 3.5s
            if ((duration*1.0/3500)>1) {
                // Counts the 100ms re-shows that cover the time past 3.5s, rounded half up. For
                // example, 5000ms gives 15, and 5060ms gives 15.6 and so 16.
                int tempTime=(int) ((duration-3500)*1.0/100);
                if ((((duration-3500)*1.0/100)-tempTime)>=0.5) {
                    tempTime+=1;
                }
                synchronized (lock) {
                    showCount=0;
                }
                TimeUtil.markStart();
                // Starts at once and repeats every 100ms. At least one re-show happens even when
                // the count is 0 (for example 3520ms), because the task stops only after counting
                // its first run.
                scheduleRepeat(0, 100, tempTime);

            }
        }

    }

    public static void showTextWithGravity(String text,int gravity) {
        showTextWithDuration(text, gravity, 0);
    }

    public static void showTextWithDuration(String text, int gravity, int duration) {
        showTextAt(text, gravity, duration, 0, 0);
    }

    public static void showTextAt(String text, int gravity, int duration,
            int xoffset, int yoffset) {
        if (null == text)
            return;

        // A styled toast is discarded here, so this call rebuilds the plain layout.
        if (customToastPending){
            customToastPending=false;
            toast=null;
        }

        // Otherwise the existing Toast and view are reused, so rapid calls change the text of one
        // toast.
        if (null == toast || null == toastText) {
            View view = LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style, null);
            toastText = (TextView) view.findViewById(R.id.tv_toast_content);
            toast = new Toast(VideoEditorApplication.getInstance());

            toast.setView(view);
        }

        if (-1 != gravity) {
            toast.setGravity(gravity, xoffset, yoffset);
        } else {
            // A throwaway Toast supplies the platform's default gravity and offsets, so a gravity
            // set by an earlier call on the reused toast does not persist.
            Toast defaults = new Toast(VideoEditorApplication.getInstance());
            toast.setGravity(defaults.getGravity(), defaults.getXOffset(), defaults.getYOffset());
        }

        if (null == toastText)
            return;

        toastText.setText(text);
        if (Toast.LENGTH_LONG==duration||Toast.LENGTH_SHORT==duration) {
            toast.setDuration(duration);
            showToast();
        } else if (duration<=2000){
            toast.setDuration(Toast.LENGTH_SHORT);
            showToast();
        } else if (duration<=3500) {
            toast.setDuration(Toast.LENGTH_LONG);
            showToast();
        } else{
            toast.setDuration(Toast.LENGTH_LONG);
            showToast();
            // Re-show the toast every 100ms for the time beyond 3.5s
            if ((duration*1.0/3500)>1) {
                int tempTime=(int) ((duration-3500)*1.0/100);
                if ((((duration-3500)*1.0/100)-tempTime)>=0.5) {
                    tempTime+=1;
                }
                synchronized (lock) {
                    showCount=0;
                }
                TimeUtil.markStart();
                scheduleRepeat(0, 100,tempTime);
            }
        }

    }


    /**
     * Replaces any running task and timer with new ones, so only the latest long toast is
     * extended. Resetting the counters and swapping the task happen together under lock.
     */
    private static void scheduleRepeat(int after, int interval,int totalTime){

        synchronized (lock) {
            totalCount=totalTime;
            showCount=0;
            if (timerTask!=null) {
                timerTask.cancel();
                timerTask=null;
            }

            if (timer!=null) {
                timer.cancel();
                timer=null;
            }

            timer=new Timer();

            timerTask=new TimerTask() {
                @Override
                public void run() {
                    showToast();

                    synchronized (lock) {
                        // A run of a task that scheduleRepeat has already replaced returns here
                        // without touching the shared counters.
                        if (timerTask!=this) {
                            return;
                        }

                        showCount++;
                        LogUtil.debug("EdToast", "Showing GapTime:"
                                + TimeUtil.elapsedSinceStart() + "ms");
                        // After totalCount runs, the task cancels itself and its timer and clears
                        // the fields, so the next long toast starts from a clean state.
                        if (showCount>=totalCount) {
                            cancel();
                            timerTask=null;
                            timer.cancel();
                            timer=null;
                            showCount=0;
                            LogUtil.debug("EdToast", "Finished GapTime:"
                                    + TimeUtil.elapsedSinceStart() + "ms");
                        }
                    }

                }
            };
            timer.schedule(timerTask, after, interval);
        }

    }

}
