package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MusicSettingAdapter;
import com.obsavel.videoeditor.gsonentity.Material;
import com.xcamera.bvideo.cam.R;

import java.util.List;

/**
 * The downloaded music materials (from the material database), each playable and removable
 * through MusicSettingAdapter. Extra categoryIndex: the store page it was opened from.
 */
public class MaterialCategorySettingActivity extends MaterialStoreListActivity {
    private MusicSettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = setUpStoreList(getText(R.string.material_store_settings));
        List<Material> materials = VideoEditorApplication.getInstance().getDbManager().materialDao
                .getMaterialsByType(MaterialMusicActivity.MATERIAL_TYPE_MUSIC);
        adapter = new MusicSettingAdapter(this, materials);
        listView.setAdapter(adapter);
        emptyView.setVisibility(materials.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
