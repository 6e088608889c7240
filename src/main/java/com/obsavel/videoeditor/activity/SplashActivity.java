package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher shortcut's target: opens the home screen and closes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
