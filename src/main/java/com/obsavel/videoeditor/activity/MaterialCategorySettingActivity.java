package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MusicSettingAdapter;
import com.obsavel.videoeditor.gsonentity.Material;
import com.xcamera.bvideo.cam.R;

import java.util.List;

/**
 * The downloaded music materials (from the material database), each playable and removable
 * through MusicSettingAdapter. Extra categoryIndex: the store page it was opened from.
 */
public class MaterialCategorySettingActivity extends BaseActivity {
    private MusicSettingAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_store_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.material_store_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        emptyView = (TextView) findViewById(R.id.tv_material_store_empty);
        List<Material> materials = VideoEditorApplication.getInstance().getDbManager().materialDao
                .getMaterialsByType(MaterialMusicActivity.MATERIAL_TYPE_MUSIC);
        adapter = new MusicSettingAdapter(this, materials);
        ((ListView) findViewById(R.id.lv_material_store)).setAdapter(adapter);
        emptyView.setVisibility(materials.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
