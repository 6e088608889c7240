/*
 * Hosts the album pages as fragments swapped into one content view, with a drawer menu and a
 * toolbar whose back arrow mirrors the back key. changeFragment fetches pages from FragmentCache
 * by integer index and records the page being left on its own stack of BackStackEntry objects,
 * which onBackPressed and popBackStack unwind. On API 21 and up the image detail page instead goes
 * on the FragmentManager back stack with shared-element transitions, and its parent page is kept
 * for the return. onCreate picks the first page from the launch intent, starts two scan services
 * and fills shared AlbumConfig values.
 */
package com.obsavel.album.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.album.service.FileScanService;
import com.obsavel.album.service.FileScanServiceProtect;
import com.obsavel.album.service.ServiceUtil;
import com.obsavel.album.vo.BackStackEntry;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AppConfigUtil;
import com.obsavel.videoeditor.util.DialogUtil;

import album.config.AlbumConfig;
import album.scan.AlbumManager;
import app.album.detail.BaseFragment;
import app.album.detail.FragmentCache;
import app.album.detail.ImageDetailFragment;

import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.Stack;

@ContentView(R.layout.album_activity_album)
public class AlbumActivity extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate so other code can reach the activity; onDestroy does
     * not reset it.
     */
    public static AlbumActivity instance = null;
    private Context context;
    @ViewInject(R.id.topSpaceView)
    private RelativeLayout topSpaceView;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.drawer)
    private DrawerLayout drawer;
    @ViewInject(R.id.action_item_loading)
    private RelativeLayout loadingView;
    @ViewInject(R.id.action_item_folder_list)
    private RelativeLayout folderView;
    private LinearLayout[] menuItems;
    private FragmentManager fragmentManager;
    private Bundle currentArgs;
    private String language;

    // 菜单布局
    private int[] menuIds = new int[]{R.id.folderView, R.id.momentsView,
            R.id.favouriteView, R.id.settingsView, R.id.rateUSView, R.id.aboutView};
    /**
     * Only three entries, so the drawer loop sets icons just for the first three menu items,
     * looked up by menu position.
     */
    private int[] iconsNormal = new int[]{R.drawable.ic_home_guide,
            R.drawable.ic_home_guide, R.drawable.ic_home_guide};
    private int[] iconsSelected = new int[]{R.drawable.ic_home_guide,
            R.drawable.ic_home_guide, R.drawable.ic_home_guide};
    /**
     * Maps drawer position to page index for changeFragment: position 1 (momentsView) opens index
     * 3 and position 2 (favouriteView) opens index 2.
     */
    private int[] menuIndexes = new int[]{1, 3, 2, 4, 5, 6};

    /**
     * Index of the page now shown, as passed to changeFragment; stays -1 until the first switch.
     */
    private int currentIndex = -1;
    /**
     * The activity's own history of earlier pages, each an index plus its arguments. The
     * FragmentManager back stack holds only the image detail transaction. An empty stack means
     * root level.
     */
    private Stack<BackStackEntry> backStack = new Stack<BackStackEntry>();
    private boolean atRootLevel = true; // 是否处于导航的根页面
    private Dialog loadingDialog;
    public boolean fromCameraActivity = false;
    private boolean cameraFolderShown = false;
    /**
     * Re-checks for camera media once, when the message posted with a 500 ms delay in onCreate
     * arrives; the message itself is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlbumConfig.hasCameraMedia = AlbumManager.getInstance().hasCameraMedia(context);
        }
    };

    public BaseFragment currentFragment;
    /**
     * The page the shared-element detail view was opened from; back from the detail shows it again.
     */
    private BaseFragment detailParentFragment;
    private ImageInfo folder;
    private MomentsInfo moment;

    @Override
    public void onBackPressed() {
        // Opened from the camera, back always leaves the activity, whatever page or select mode is
        // active.
        if (fromCameraActivity) {
            finish();
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        if (currentFragment instanceof ImageDetailFragment) {
            // Below API 21 the detail page was shown by a plain replace, so it falls through to
            // the custom stack handling below.
            if (Build.VERSION.SDK_INT >= 21) {
                ((ImageDetailFragment) currentFragment).hidePager();
                // The fragment under the detail view becomes current again, and its menuIndex
                // becomes currentIndex again.
                currentFragment = detailParentFragment;
                currentIndex = currentFragment.type;
                // Undoes the "imageDetail" transaction added in showImageDetail, which brings the
                // parent fragment back.
                fragmentManager.popBackStack();
                if (backStack.size() > 0) {
                    atRootLevel = false;
                    toolbar.setNavigationIcon(R.drawable.ic_back_black);
                } else {
                    atRootLevel = true;
                }
                return;
            }
        }

        // A fragment in select mode consumes the back press itself. The 50 ms vibration is
        // the only feedback here.
        if (currentFragment.selectMode) {
            currentFragment.exitSelectMode();
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50L);
        } else {
            if (backStack != null && backStack.size() > 0) {
                // Shows the popped page with needStack false, so the page being left is not pushed
                // again; direction 2 means no animation.
                BackStackEntry backEntry = backStack.pop();
                changeFragment(backEntry.getIndex(), backEntry.getArgs(), false, 2);
            } else {
                // Nothing left to go back to: empties the history and fragment cache, marks the
                // app as not running, then lets the system finish the activity.
                clearBackStack();
                VideoEditorPrefs.setAppRunningFlag(context, "false");
                super.onBackPressed();
            }
        }
    }

    // 屏幕旋转时更新屏幕宽高
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes the shared screen size so code that reads AlbumConfig after a rotation gets
        // the new width and height.
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        AlbumConfig.screenWidth = metric.widthPixels;
        AlbumConfig.screenHeight = metric.heightPixels;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils must be initialised and the @ViewInject fields filled before toolbar, drawer and
        // the other injected views are touched below.
        x.Ext.init(getApplication());
        x.view().inject(this);
        context = this;
        AlbumManager.getInstance();
        instance = this;
        Handler fileScanHandler = new Handler();
        loadingDialog = DialogUtil.createLoadingDialog(context, true, null, null, null);
        language = AppConfigUtil.getLanguage(context);
        Activity activity = (Activity) context;
        // Schedules the delayed camera-media check in handler; an immediate check also runs at the
        // end of onCreate.
        handler.sendEmptyMessageDelayed(0, 500);

        AlbumConfig.context = getApplication();
        AlbumConfig.packageName = getPackageName();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        AlbumConfig.screenWidth = metric.widthPixels;
        AlbumConfig.screenHeight = metric.heightPixels;

        // Every drawer entry shares menuClickListener, which tells them apart by view id and tag.
        menuItems = new LinearLayout[menuIds.length];
        for (int i = 0; i < menuIds.length; i++) {
            menuItems[i] = (LinearLayout) findViewById(menuIds[i]);
            menuItems[i].setOnClickListener(menuClickListener);
        }

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment.selectMode) {
                    currentFragment.exitSelectMode();
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50L);
                } else if (atRootLevel) {
                    finish();
                } else {
                    if (fromCameraActivity) {
                        finish();
                    } else {
                        popBackStack(1);
                    }
                }
            }
        });
        loadingView.setVisibility(View.GONE);
        folderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFolderItemClick();
            }
        });
        folderView.setVisibility(View.GONE);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // 初始化左导航页
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                LogUtil.debug("AlbumActivity", "onDrawerOpened");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                LogUtil.debug("AlbumActivity", "onDrawerClosed");
            }
        });

        fragmentManager = getSupportFragmentManager();

        // The launch intent picks the first page: a camera folder (index 9) or a moment (index
        // 10), both pushed on the history, or else the "index" extra, default 1, shown as a root
        // page.
        fromCameraActivity = getIntent().getBooleanExtra("isFromCameraActivity", false);

        int index = getIntent().getIntExtra("index", 1);
        if (fromCameraActivity) {
            // Marks the camera folder page as up; onFolderItemClick and the detail path in
            // changeFragment both read this flag.
            cameraFolderShown = true;

            // getExtras is not null here, because the intent carried the isFromCameraActivity
            // extra set to true.
            folder = (ImageInfo) getIntent().getExtras().getParcelable("folder");
            Bundle bundle = new Bundle();
            bundle.putString("type", "folder");
            bundle.putParcelable("folder", folder);
            bundle.putInt("position", 0);
            bundle.putBoolean("isFromCameraActivity", fromCameraActivity);
            changeFragment(9, bundle, true, 2);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            moment = getIntent().getParcelableExtra("moment");
            if (moment != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("moment", moment);
                changeFragment(10, bundle, true, 2);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                changeFragment(index, null, false, 2);
            }
        }
        // Each scan service is started only if its process is not already running.
        startFileScanServices();
        AlbumConfig.hasCameraMedia = AlbumManager.getInstance().hasCameraMedia(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the running flag, drops the cached albums and sets AlbumConfig.destroyed so
        // shared code can see the activity is gone.
        VideoEditorPrefs.setAppRunningFlag(context, "false");
        if (AlbumManager.getInstance().getAlbums() != null) {
            AlbumManager.getInstance().setAlbums(null);
        }
        AlbumConfig.destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed and menu is swallowed; other keys, such as volume,
        // go to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current; the page choice made in onCreate is not repeated, so only later
        // reads of getIntent see the new extras.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        int currentIndex = getIntent().getIntExtra("index", -1);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void startFileScanServices() {
        // Checks by process name, the package name plus ":service1" or ":service2", so it relies
        // on each service running in a process with that suffix.
        if (!ServiceUtil.isServiceRunning(this, getPackageName() + ":service1")) {
            startService(new Intent(this, FileScanService.class));
            LogUtil.info("obsavel", "FileScanService服务开启成功了！");
        } else {
            LogUtil.info("obsavel", "FileScanService服务已经在运行！");
        }

        if (!ServiceUtil.isServiceRunning(this, getPackageName() + ":service2")) {
            startService(new Intent(this, FileScanServiceProtect.class));
            LogUtil.info("obsavel", "FileScanServiceProtect服务开启成功了！");
        } else {
            LogUtil.info("obsavel", "FileScanServiceProtect服务已经在运行！");
        }
    }

    public void clearBackStack() {
        backStack.clear();
        // Empties both the custom history and the fragment cache that changeFragment reads from.
        FragmentCache.getInstance().clearCache();
    }

    public void dismissLoadingDialog() {
        // Skipped while the activity is finishing; only a dialog that is showing is dismissed.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public RelativeLayout getFolderView() {
        return this.folderView;
    }

    public RelativeLayout getLoadingView() {
        return this.loadingView;
    }

    public View getNoDataView() {
        return findViewById(R.id.noDataView);
    }

    /**
     * Goes back the given number of pages once a copy or move is done; callers are on worker threads.
     */
    public void onOperationDone(final int steps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popBackStack(steps);
            }
        });
    }

    public void setNavigationIcon(int resId) {
        toolbar.setNavigationIcon(resId);
    }

    public void setToolbarTitleColor(int resId) {
        toolbar.setTitleTextColor(getResources().getColor(resId));
    }

    public void showLoadingDialog() {
        // Skipped while finishing, because showing a dialog on a window that is going away can
        // throw.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void setTopSpaceVisible(boolean visible) {
        topSpaceView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void popBackStack(int backStep) {
        toolbar.setVisibility(View.VISIBLE);
        // On the detail page with API 21 and up, goes back exactly one level to the parent page
        // whatever backStep is, and turns the title black; unlike onBackPressed it does not call
        // hidePager.
        if (currentFragment instanceof ImageDetailFragment) {
            if (Build.VERSION.SDK_INT >= 21) {
                currentFragment = detailParentFragment;
                currentIndex = currentFragment.type;
                fragmentManager.popBackStack();
                if (backStack.size() > 0) {
                    atRootLevel = false;
                    toolbar.setNavigationIcon(R.drawable.ic_back_black);
                    setToolbarTitleColor(R.color.black);
                } else {
                    atRootLevel = true;
                }
                return;
            }
        }
        // 判断是否需要回退堆栈
        if (backStack != null && backStack.size() > 0) {
            BackStackEntry backEntry = null;
            // Pops backStep entries and shows the last one popped: with A, B, C on the stack (C on
            // top) and backStep 2, C and B are removed and B is shown. With fewer entries than
            // backStep nothing changes.
            if (backStack.size() >= backStep) {
                for (int i = 0; i < backStep; i++) {
                    backEntry = backStack.pop();
                }
                changeFragment(backEntry.getIndex(), backEntry.getArgs(), false, 2);
            }
        }
    }

    // 标题栏
    public Toolbar getToolbar() {
        return toolbar;
    }

    public void onFolderItemClick() {
        // Acts only when opened from the camera: the first click pushes index 7 with the camera
        // folder, and every later click goes back one page.
        if (fromCameraActivity) {
            if (cameraFolderShown) {
                if (folder != null) {
                    Bundle args = new Bundle();
                    args.putParcelable("folder", folder);
                    args.putBoolean("isFromCameraActivity", fromCameraActivity);
                    changeFragment(7, args, true, 2);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                // Cleared even when folder is null, so from then on clicks only go back, and
                // changeFragment may take its detail path.
                cameraFolderShown = false;
            } else {
                popBackStack(1);
            }
        }
    }

    // 左导航页点击事件 Left side navigation page click event
    private OnClickListener menuClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 邮件反馈 Email feedback
            if (v.getId() == R.id.rateUSView) {
                // One listener mails feedback and the other opens the store page; the button
                // labels are then set on the returned dialog.
                Dialog dialog = DialogUtil.showTwoButtonDialog(context, getString(R.string.evaluate_title), getString(R.string.rate_please),
                        true, new OnClickListener() {// 意见反馈
                            @Override
                            public void onClick(View v) {
                                sendFeedbackEmail(getString(R.string.email_report_subject), AppConfigUtil.getFeedbackText(AlbumActivity.this));
                            }
                        }, new OnClickListener() {// 评价

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                if (language.equals("zh-CN")) {
                                    intent.setData(Uri.parse("market://details?id="
                                            + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                                } else {
                                    if (VideoEditorApplication.isBillingAvailable()) {
                                        ComponentName gp = new ComponentName("com.android.vending",
                                                "com.android.vending.AssetBrowserActivity");
                                        intent.setComponent(gp);
                                        intent.setData(Uri.parse(VideoEditorApplication.storeWebUrl));
                                    } else {
                                        intent.setData(Uri.parse("market://details?id="
                                                + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));

                                    }
                                }
                                // If no installed app can handle the intent, the data is switched
                                // to storeWebUrl before starting it.
                                if (intent.resolveActivity(context.getPackageManager()) == null) {
                                    intent.setData(Uri.parse(VideoEditorApplication.storeWebUrl));
                                }
                                startActivity(intent);
                            }
                        });
                ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(R.string.dialog_evaluate_feedback);
                ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setText(R.string.dialog_evaluate_ok);
            } else if ("0".equals(v.getTag())) {
                // Tag "0" marks an unselected item and "1" the selected one. The clicked item
                // turns accent-coloured and "1", all others black and "0"; clicking the already
                // selected item skips this block and only closes the drawer.
                for (int i = 0; i < menuItems.length; i++) {
                    if (!v.equals(menuItems[i])) {
                        ((TextView) menuItems[i].getChildAt(1)).setTextColor(Color.BLACK);
                        menuItems[i].setTag("0");
                        // Only the first three items get icons, matching the three-entry icon
                        // arrays.
                        if (i < 3) {
                            ((ImageView) menuItems[i].getChildAt(0)).setImageResource(iconsNormal[i]);
                        }
                    } else {
                        v.setTag("1");
                        ((TextView) menuItems[i].getChildAt(1)).setTextColor(getResources().getColor(R.color.colorAccent));
                        if (i < 3) {
                            ((ImageView) menuItems[i].getChildAt(0)).setImageResource(iconsSelected[i]);
                        }
                        // 置为根界面
                        changeFragment(menuIndexes[i], null, false, 2);
                        // History is cleared after the switch, so the chosen page acts as the root
                        // and a later back press leaves the activity.
                        backStack.clear();
                    }
                }
            }
            // Runs for every click, the rating dialog included.
            drawer.closeDrawer(Gravity.START);
        }
    };

    public synchronized void changeFragment(int index, Bundle bundle, boolean needStack, int direction) {
        if (fragmentManager == null) {
            return;
        }
        // A null result leaves state unchanged, because the check further down returns before
        // anything is committed.
        BaseFragment newFragment = FragmentCache.getInstance().getFragment(index);
        // The detail page takes the shared-element path on API 21 and up unless the camera folder
        // page is still up. It pushes nothing on the custom history, since the return goes through
        // the FragmentManager back stack.
        if (newFragment instanceof ImageDetailFragment && !cameraFolderShown
                && Build.VERSION.SDK_INT >= 21) {// 大图查看界面,5.0以上
            try {
                ImageView sharedImage = currentFragment.sharedImage;
                showImageDetail(newFragment, bundle, sharedImage);
            } catch (Exception e) {
                LogUtil.debug("============changeFragment==", "e:" + e);
                return;
            }
            detailParentFragment = currentFragment;
            currentFragment = newFragment;
            currentIndex = index;
            currentArgs = bundle;
            atRootLevel = false;
            toolbar.setNavigationIcon(R.drawable.ic_back_black);
            return;
        }
        // 设置页面参数
        if (bundle != null && newFragment != null) {
            // Arguments are set only on a fragment that is not added. setArguments throws
            // IllegalStateException once the fragment's state is saved, and the new values are
            // then merged into its existing arguments.
            if (newFragment.isAdded() || newFragment.isVisible()) {

            } else {
                try {
                    newFragment.setArguments(bundle);
                } catch (IllegalStateException e) {
                    if (newFragment.getArguments() != null) {
                        newFragment.getArguments().putAll(bundle);
                    }
                }
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Directions 0 and 1 pick left or right push animations; any other value means none, and
        // every call here passes 2.
        if (direction == 0) {
            transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        } else if (direction == 1) {
            transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            transaction.setCustomAnimations(0, 0);
        }
        if (newFragment == null) {
            return;
        }
        transaction.replace(R.id.contentView, newFragment);
        transaction.commit();
        if (needStack) {
            // Records the page being left, so this must run before currentIndex and currentArgs
            // are overwritten below.
            BackStackEntry backEntry = new BackStackEntry();
            backEntry.setIndex(currentIndex);
            backEntry.setArgs(currentArgs);
            backStack.push(backEntry);
        }
        currentFragment = newFragment;
        currentIndex = index;
        currentArgs = bundle;
        // Root level means the custom history is empty; the toolbar's back arrow then finishes the
        // activity.
        if (backStack.size() > 0) {
            atRootLevel = false;
            toolbar.setNavigationIcon(R.drawable.ic_back_black);

        } else {
            atRootLevel = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showImageDetail(BaseFragment newFragment, Bundle bundle, ImageView image) {
        // Reached only on API 21 and up, which these transition calls need; transitions are set
        // before the replace so they take effect.
        getWindow().setSharedElementReturnTransition(TransitionInflater.from(AlbumActivity.this)
                .inflateTransition(R.transition.change_image_transform));

        getWindow().setExitTransition(TransitionInflater.from(AlbumActivity.this)
                .inflateTransition(android.R.transition.fade));
        newFragment.setSharedElementEnterTransition(TransitionInflater
                .from(AlbumActivity.this).inflateTransition(
                        R.transition.change_image_transform));
        newFragment.setEnterTransition(TransitionInflater.from(
                AlbumActivity.this).inflateTransition(android.R.transition.fade));

        newFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.contentView, newFragment);
        // The named entry lets fragmentManager.popBackStack in the back handlers undo this replace
        // and restore the parent page.
        transaction.addToBackStack("imageDetail");
        transaction.commit();
    }

    private void sendFeedbackEmail(String subject, String content) {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the chooser lets
        // the user pick one.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:support@feedback.example"));
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(email, getString(R.string.action_feedback_title)));
    }
}
