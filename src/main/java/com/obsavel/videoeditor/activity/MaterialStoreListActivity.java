package com.obsavel.videoeditor.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.network.ApiSigner;
import com.obsavel.videoeditor.tool.LogUtil;
import com.xcamera.bvideo.cam.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the store list pages (layout activity_material_store_list): the toolbar with its back
 * arrow, the list with its empty text, and the store request whose reply comes back on the main thread.
 */
public abstract class MaterialStoreListActivity extends BaseActivity {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected TextView emptyView;

    /** Shows the store list page under title; returns its list. */
    protected ListView setUpStoreList(CharSequence title) {
        setContentView(R.layout.activity_material_store_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        emptyView = (TextView) findViewById(R.id.tv_material_store_empty);
        return (ListView) findViewById(R.id.lv_material_store);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the store request actionId on a thread: the fields putParams puts, then the app's
     * language, version, action, OS type and package. The reply ("" when it failed) goes to
     * onStoreReply on the main thread; an error is logged under tag as "what: error".
     */
    protected void requestStore(final String actionId, final String tag, final String what) {
        new Thread() {
            @Override
            public void run() {
                String reply = "";
                try {
                    JSONObject object = new JSONObject();
                    putParams(object);
                    object.put("lang", VideoEditorApplication.language);
                    object.put("versionCode", VideoEditorApplication.versionCode);
                    object.put("versionName", VideoEditorApplication.versionName);
                    object.put("actionId", actionId);
                    object.put("osType", 1);
                    object.put("pkgName", VideoEditorApplication.pkgName);
                    reply = ApiSigner.request(actionId, object.toString());
                } catch (Exception e) {
                    LogUtil.error(tag, what + ": " + e);
                }
                final String value = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onStoreReply(value);
                    }
                });
            }
        }.start();
    }

    /** Puts the request's own fields, ahead of the common ones. */
    protected void putParams(JSONObject object) throws JSONException {
    }

    /** Takes the reply of requestStore, on the main thread. */
    protected void onStoreReply(String value) {
    }
}
