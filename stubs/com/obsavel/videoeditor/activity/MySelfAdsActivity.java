// Stand-in for the self-promotion ad screen (ads, no ad network here): a list of promoted apps
// that stays empty.
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.obsavel.videoeditor.adapter.HomeAdAdapter;

public class MySelfAdsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new HomeAdAdapter(this));
        setContentView(list);
    }
}
