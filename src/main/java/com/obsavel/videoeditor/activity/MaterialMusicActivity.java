/*
 * Lists the music materials of one store category or tag and lets the user download them or use
 * one. onCreate reads the extras, builds the list, registers this screen as the application's
 * download listener and starts the request; the base class runs it on a thread and hands the reply
 * to onStoreReply on the main thread, which parses it and merges in the paths of materials saved
 * in the database. A tap on a row or its button goes to onMaterialClick: a material missing on
 * disk is downloaded through the application, whose callbacks post back to refresh the rows and
 * record the saved path, while a present one opens MusicSettingDialog and returns its intent as
 * result 1. The materials list is the state shared by the adapter, the click handlers and the
 * download callbacks, and it is changed only on the main thread.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.filemanager.FileManager;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.network.MusicConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.MusicSettingDialog;
import com.xcamera.bvideo.cam.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The music materials of one store category or tag (extras category_type, tag_name,
 * material_music_tag_from, categoryTitle, is_show_add_icon). A material not on the device is
 * downloaded (SiteFileFetch); a downloaded one opens the trim dialog, whose pick comes back as
 * result 1 with the "item" SoundEntity.
 */
public class MaterialMusicActivity extends MaterialStoreListActivity implements DownloadListener {
    /**
     * Log tag, also passed to requestStore so request errors are logged under it.
     */
    private static final String TAG = "MaterialMusicActivity";
    /** Material type of music in the store and the database. */
    public static final int MATERIAL_TYPE_MUSIC = 7;

    /**
     * Final and changed in place, because the adapter, the item click listener and the download
     * callbacks all read this same list; a row's position is its index here.
     */
    private final List<Material> materials = new ArrayList<Material>();
    private MaterialMusicAdapter adapter;
    private int categoryType;
    private String tagName;
    private String tagFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras may be absent; an empty Bundle lets every read below fall back to its default.
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        categoryType = bundle.getInt("category_type", 0);
        tagName = bundle.getString("tag_name", "");
        // The default "materialMusicCategory" makes putParams send the number as a categoryId; any
        // other value sends it as a tagId.
        tagFrom = bundle.getString("material_music_tag_from", "materialMusicCategory");
        ListView listView = setUpStoreList(bundle.getString("categoryTitle", ""));
        adapter = new MaterialMusicAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMaterialClick(materials.get(position));
            }
        });
        // Download progress and completion for the whole app reach this screen from here on;
        // onDestroy unregisters it.
        VideoEditorApplication.getInstance().downloadListener = this;
        // Runs after the adapter and empty view exist, since onStoreReply uses both.
        loadMaterials();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if still this screen, so a screen that registered later keeps its
        // registration.
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
    }

    /** Asks the server for the materials of the category (or tag) on a thread. */
    private void loadMaterials() {
        requestStore(MusicConfig.ACTION_MATERIAL_LIST, TAG, "material list");
    }

    @Override
    protected void putParams(JSONObject object) throws JSONException {
        // Every request asks from start id 0.
        object.put("startId", 0);
        // Example: with category_type 3 and the default tagFrom the request carries categoryId 3;
        // with tagFrom set to anything else it carries tagId 3. tagName is sent either way, ""
        // when the extra is absent.
        boolean byTag = !"materialMusicCategory".equals(tagFrom);
        object.put(byTag ? "tagId" : "categoryId", categoryType);
        object.put("tagName", tagName);
    }

    @Override
    protected void onStoreReply(String value) {
        List<Material> list = null;
        try {
            // A failed request gives "", which is skipped here; only retCode 1 is parsed, and
            // malformed JSON falls into the catch.
            if (value != null && !value.isEmpty() && new JSONObject(value).getInt("retCode") == 1) {
                list = new Gson().fromJson(value, MaterialResult.class).getMateriallist();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "bad material list: " + e);
        }
        // Any failure leaves list null: the user sees a network toast and the screen shows the
        // empty view instead of old rows.
        if (list == null) {
            ToastHelper.showStringRes(R.string.network_bad);
            list = new ArrayList<Material>();
        }
        // Materials already downloaded take their saved path from the database.
        Map<Integer, Material> saved = new HashMap<Integer, Material>();
        for (Material material : VideoEditorApplication.getInstance().getDbManager().materialDao
                .getMaterialsByType(MATERIAL_TYPE_MUSIC)) {
            // Keyed by material id; a duplicate id in the database keeps the last one read.
            saved.put(material.getId(), material);
        }
        for (Material material : list) {
            // Example: a server material with id 12 and a database entry with id 12 takes the
            // database's save path, so it shows as downloaded if that path still exists.
            if (saved.containsKey(material.getId())) {
                material.setSave_path(saved.get(material.getId()).getSave_path());
            }
        }
        // The list is replaced as a whole, so each reply drops the rows of the one before.
        materials.clear();
        materials.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(materials.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean isDownloaded(Material material) {
        // Both a recorded path and a file or folder at it are needed; a deleted folder counts as
        // not downloaded, so a tap downloads again.
        return material.getSave_path() != null && new File(material.getSave_path()).exists();
    }

    private void onMaterialClick(Material material) {
        // Row taps and button taps both come here, so they behave alike.
        if (!isDownloaded(material)) {
            startDownload(material);
            return;
        }
        new MusicSettingDialog(this, material, new MusicSettingDialog.OnMusicSelectedListener() {
            @Override
            public void onMusicSelected(Intent intent) {
                // Result code 1 with the dialog's intent is what MaterialMusicAllTagActivity
                // forwards to its own caller.
                setResult(1, intent);
                finish();
            }
        }).open();
    }

    /**
     * Starts the download of a music material into the music download folder. The payload lands in
     * the folder "<file>material", under the file name the download URL names.
     */
    void startDownload(Material material) {
        // This string id is the key the adapter uses to find the running task and the value
        // onMaterialUpdateFinish matches against.
        String id = String.valueOf(material.getId());
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialID = id;
        bean.materialName = material.getMaterial_name();
        bean.materialType = MATERIAL_TYPE_MUSIC;
        bean.materialVerCode = material.getVer_code();
        bean.zipUrl = material.getDown_zip_url();
        bean.sFilePath = FileManager.getMusicDownloadDir();
        // Example: a URL whose query holds fileName=rain saves under the folder "rainmaterial"; a
        // URL without that parameter, or with it empty, uses the id, such as "12material".
        String fileName = Uri.parse(bean.zipUrl).getQueryParameter("fileName");
        bean.sFileName = fileName != null && !fileName.isEmpty() ? fileName : id;
        bean.listener = this;
        // The target folder is created before the download starts.
        FileUtil.createDir(bean.sFilePath + File.separator + bean.sFileName + "material");
        VideoEditorApplication.getInstance().startDownload(bean);
        // Redraws so the row can show the new task's progress instead of the download label.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(Object object) {
        // Posted to the main-looper handler so the adapter is touched only on the main thread,
        // whichever thread reports progress.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDownloadError(Exception e, final String message, Object object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showText(message);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMaterialUpdateFinish(Object object) {
        // The SiteInfoBean handed to the application in startDownload.
        final SiteInfoBean bean = (SiteInfoBean) object;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Material material : materials) {
                    if (String.valueOf(material.getId()).equals(bean.materialID)) {
                        // Rebuilt exactly as startDownload built the folder, so isDownloaded turns
                        // true and the row switches to its use label.
                        material.setSave_path(bean.sFilePath + File.separator + bean.sFileName + "material");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the activity's materials list directly rather than keeping its own copy.
     */
    private class MaterialMusicAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        MaterialMusicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public Material getItem(int position) {
            return materials.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, since rows carry no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_material_music_item, parent, false);
            }
            final Material material = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_material_music_name)).setText(material.getMaterial_name());
            ((TextView) convertView.findViewById(R.id.tv_material_music_tag)).setText(material.getTag_name_merge());
            Button action = (Button) convertView.findViewById(R.id.btn_material_music_action);
            // Looked up by the same string id startDownload gave the task.
            SiteInfoBean task = VideoEditorApplication.getInstance().getDownloadTaskMap()
                    .get(String.valueOf(material.getId()));
            // Order matters: a material on disk shows the use label even while a task is recorded;
            // only a task in state 0 shows its percentage.
            if (isDownloaded(material)) {
                action.setText(R.string.material_store_use);
            } else if (task != null && task.state == 0) {
                action.setText(task.getProgressText() + "%");
            } else {
                action.setText(R.string.material_store_download);
            }
            // Set on every bind because rows are recycled; the captured material is the one for
            // this position.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMaterialClick(material);
                }
            });
            return convertView;
        }
    }
}
