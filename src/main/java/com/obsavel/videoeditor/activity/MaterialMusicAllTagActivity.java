/*
 * Shows the groups of music tags the server returns and passes a music pick from deeper screens
 * back to its caller. onCreate builds the list and requests the groups; onStoreReply parses the
 * reply on the main thread and refills the adapter, and onActivityResult forwards result 1 with
 * its data.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.videoeditor.adapter.MusicAllTagAdapter;
import com.obsavel.videoeditor.gsonentity.MusicAllTag;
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
public class MaterialMusicAllTagActivity extends MaterialStoreListActivity {
    private static final String TAG = "MaterialMusicAllTag";

    private MusicAllTagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to an empty Bundle, so the flags take their defaults.
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        ListView listView = setUpStoreList(getText(R.string.all_tags));
        adapter = new MusicAllTagAdapter(this, bundle.getBoolean("pushOpen", false),
                bundle.getInt("is_show_add_icon", 0));
        listView.setAdapter(adapter);
        loadTags();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick arrives as result 1 with an intent; it is passed on unchanged and this screen
        // closes, so the pick reaches whoever opened the tag page. Other results leave the screen
        // open.
        if (resultCode == 1 && data != null) {
            setResult(1, data);
            finish();
        }
    }

    private void loadTags() {
        requestStore(MusicConfig.ACTION_ALL_TAGS, TAG, "tag groups");
    }

    @Override
    protected void onStoreReply(String value) {
        List<MusicAllTag> groups = null;
        try {
            // A failed request gives "", which JSONObject rejects; the exception is logged and
            // groups stays null.
            JSONObject object = new JSONObject(value);
            if (object.getInt("retCode") == 1) {
                groups = new Gson().fromJson(object.getJSONArray("musicAllTaglist").toString(),
                        new TypeToken<List<MusicAllTag>>() {
                        }.getType());
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "bad tag groups: " + e);
        }
        // A null list means no usable reply, so the user is told about the network.
        if (groups == null) {
            ToastHelper.showStringRes(R.string.network_bad);
        }
        // Cleared first, so each reply replaces the tags shown before; the empty view then follows
        // the adapter's count.
        adapter.clearTags();
        adapter.appendTags(groups, true);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
