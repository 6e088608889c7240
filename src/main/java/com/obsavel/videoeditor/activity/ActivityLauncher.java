/*
 * Starts activities through explicit Intents built from a context and a target Activity class,
 * copying an optional Bundle into the extras. The plain helpers all go through
 * startActivityWithExtras and the result helpers through startActivityForResultWithExtras, so
 * extras handling lives in those two methods; the named helpers only fix the target class.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 在这里进行Activity的启动操作
 */


public class ActivityLauncher {
    /**
     * 最基本的方法，
     */
    public static void startActivity(Context ctx, Class<? extends Activity> clazz) {
        startActivityWithExtras(ctx, clazz, null);
    }

    /**
     * The method for launch the MaterialMusicActivity.java(选取音乐，配乐)
     *
     * @param ctx
     * @param bundle
     */
    public static void startMaterialMusic(final Context ctx, Bundle bundle) {
        startActivityWithExtras(ctx, MaterialMusicActivity.class, bundle);
    }


    public static void startActivityWithExtras(Context ctx, Class<? extends Activity> clazz, Bundle bundle) {
        Intent intent = new Intent(ctx, clazz);
        // A null bundle launches the activity with no extras rather than failing.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ctx.startActivity(intent);
    }

    /**
     * The method for launch the MaterialMusicActivity.java(选取音乐，配乐) 并等待结果
     *
     * @param ctx
     * @param bundle
     * @param requestCode
     */
    public static void startMaterialMusicForResult(final Context ctx, Bundle bundle, int requestCode) {
        startActivityForResultWithExtras(ctx, MaterialMusicActivity.class, bundle, requestCode);
    }

    public static void startActivityForResultWithExtras(Context ctx, Class<? extends Activity> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(ctx, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The context must be an Activity here, or this cast throws ClassCastException; the result
        // is delivered back to that Activity's onActivityResult with the given requestCode.
        Activity activity = (Activity) ctx;
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSettings(final Context ctx) {
        startActivity(ctx, SettingActivity.class);
    }

    public static void startMaterialCategoryForResult(final Context ctx, Bundle bundle, int requestCode) {
        startActivityForResultWithExtras(ctx, MaterialCategoryActivity.class, bundle, requestCode);
    }

    /**
     * 启动 MaterialCategorySettingActivity
     * ctx 启动Activity的上下文
     * bundle 启动时传递过来的数据
     */
    public static void startMaterialCategorySettings(final Context ctx, final Bundle bundle) {
        startActivityWithExtras(ctx, MaterialCategorySettingActivity.class, bundle);
    }
}
