/*
 * Shows the settings screen, whose two rows open the about dialog in the platform's light dialog
 * theme and the terms and privacy page.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xcamera.bvideo.cam.R;

/**
 * The settings screen opened from the home screen: the about dialog and the terms and privacy
 * page.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.tv_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap.
                new AboutDialog(SettingActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog).show();
            }
        });
        findViewById(R.id.tv_setting_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new terms page above this screen.
                startActivity(new Intent(SettingActivity.this, SettingTermsPrivacyActivity.class));
            }
        });
    }
}
