package com.obsavel.videoeditor.activity;

import android.os.Bundle;

import com.xcamera.bvideo.cam.R;

/**
 * 服务条款和隐私政策页面. Opened from the subscription page; shows the terms text, back closes it.
 */
public class SettingTermsPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_terms_privacy);
    }
}
