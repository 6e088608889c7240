package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MusicAllTagAdapter;
import com.obsavel.videoeditor.gsonentity.MusicAllTag;
import com.obsavel.videoeditor.network.ApiSigner;
import com.obsavel.videoeditor.network.MusicConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.xcamera.bvideo.cam.R;

import org.json.JSONObject;

import java.util.List;

/**
 * All groups of music tags from the server (reply {"retCode": 1, "musicAllTaglist": [MusicAllTag]});
 * a tag opens its music list. Extras pushOpen and is_show_add_icon pass on; a pick (result 1) is
 * handed back.
 */
public class MaterialMusicAllTagActivity extends BaseActivity {
    private static final String TAG = "MaterialMusicAllTag";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MusicAllTagAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_store_list);
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.all_tags);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        emptyView = (TextView) findViewById(R.id.tv_material_store_empty);
        ListView listView = (ListView) findViewById(R.id.lv_material_store);
        adapter = new MusicAllTagAdapter(this, bundle.getBoolean("pushOpen", false),
                bundle.getInt("is_show_add_icon", 0));
        listView.setAdapter(adapter);
        loadTags();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            setResult(1, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadTags() {
        new Thread() {
            @Override
            public void run() {
                String reply = "";
                try {
                    JSONObject object = new JSONObject();
                    object.put("lang", VideoEditorApplication.language);
                    object.put("versionCode", VideoEditorApplication.versionCode);
                    object.put("versionName", VideoEditorApplication.versionName);
                    object.put("actionId", MusicConfig.ACTION_ALL_TAGS);
                    object.put("osType", 1);
                    object.put("pkgName", VideoEditorApplication.pkgName);
                    reply = ApiSigner.request(MusicConfig.ACTION_ALL_TAGS, object.toString());
                } catch (Exception e) {
                    LogUtil.error(TAG, "tag groups: " + e);
                }
                final String value = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTags(value);
                    }
                });
            }
        }.start();
    }

    private void showTags(String value) {
        List<MusicAllTag> groups = null;
        try {
            JSONObject object = new JSONObject(value);
            if (object.getInt("retCode") == 1) {
                groups = new Gson().fromJson(object.getJSONArray("musicAllTaglist").toString(),
                        new TypeToken<List<MusicAllTag>>() {
                        }.getType());
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "bad tag groups: " + e);
        }
        if (groups == null) {
            ToastHelper.showStringRes(R.string.network_bad);
        }
        adapter.clearTags();
        adapter.appendTags(groups, true);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
