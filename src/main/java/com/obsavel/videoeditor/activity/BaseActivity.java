package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: remembers the current activity as a Context.
 */
public class BaseActivity extends AppCompatActivity {
    /** The activity created last (the application once it is destroyed). */
    public static Context context;
    /** The activity in front (the application once it is destroyed). */
    public static Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activityContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityContext = this;
    }

    @Override
    protected void onDestroy() {
        // Readers (e.g. CameraActivity's download handler) may run after this screen is gone, so
        // they get the application instead of null.
        if (context == this) {
            context = getApplicationContext();
        }
        if (activityContext == this) {
            activityContext = getApplicationContext();
        }
        super.onDestroy();
    }
}
