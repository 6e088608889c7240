/*
 * Shows one music material category fragment inside a pager and takes its settings from the
 * launching intent's extras. A result with code 1 from a child activity is passed back to this
 * activity's caller before it closes. The options menu opens category settings with the current
 * categoryIndex.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.fragment.MaterialMusicCategoryFragment;
import com.obsavel.videoeditor.tool.MyViewPager;
import com.obsavel.videoeditor.util.AppConfigUtil;

public class MaterialCategoryActivity extends BaseActivity {

    private int categoryIndex;
    private int pageCount = 1;
    private MyViewPager viewPager;
    private boolean isFromEditPage;
    private int categoryType = 0;
    private String categoryTag = null;
    private Toolbar toolbar;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is forwarded only when data is present, categoryTag is non-empty and resultCode
        // is 1. The same data is then returned to this activity's caller and the activity
        // finishes.
        if (data == null) { return; }
        if ("".equals(categoryTag)) { return; }
        if (resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }


    @Override
    public void onBackPressed()
    {
        // Finishes without calling setResult, so the caller receives the default cancelled result.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);

        initViews();

        // Stores the package name globally once the views are built.
        VideoEditorApplication.pkgName = AppConfigUtil.getPkgName(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_materialcategory_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like back.
                onBackPressed();
                return true;
            case R.id.action_settings:
                // Settings receive the categoryIndex that was read from the launching intent.
                Bundle bundle = new Bundle();
                bundle.putInt("categoryIndex", categoryIndex);
                ActivityLauncher.startMaterialCategorySettings(this, bundle);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    // 初始化View
    private void initViews()
    {
        Bundle bundle = getIntent().getExtras();
        // Missing extras fall back to defaults: index 0, empty tag (which turns off result
        // forwarding), not from the edit page, and an empty title.
        categoryIndex = bundle.getInt("categoryIndex", 0);
        categoryTag=bundle.getString("category_tag","");
        isFromEditPage = bundle.getBoolean("is_from_edit_page", false);
        String categoryTitle = bundle.getString("categoryTitle", "");
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 设置返回键可用
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        categoryType= bundle.getInt("category_type",0);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        FragmentPageAdapter fPageAdapter = new FragmentPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fPageAdapter);
        viewPager.setCanScroll(false);
        // With a single page, ViewPager clamps any categoryIndex above 0 to item 0.
        viewPager.setCurrentItem(categoryIndex);
    }

    // 中间页面初始化
    class FragmentPageAdapter extends FragmentPagerAdapter
    {

        public FragmentPageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        // 返回页面数
        @Override
        public int getCount()
        {
            // pageCount is fixed at 1, so the pager only ever asks for position 0.
            return pageCount;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = MaterialMusicCategoryFragment.newInstance(MaterialCategoryActivity.this, 0,
                            isFromEditPage,categoryType);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // The default position is unchanged, so notifyDataSetChanged keeps the existing
            // fragment instead of recreating it.
            return super.getItemPosition(object);
        }

    }
}
