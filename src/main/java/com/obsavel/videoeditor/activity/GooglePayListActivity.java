/*
 * Runs the subscription screen. On creation it reads fromType from the intent, registers a
 * broadcast receiver and fills the month and year buttons from the sku details cached by
 * BillingHelper. Clicks reach onViewClicked, which starts a subscription through purchase or a
 * restore through restorePurchases. Both billing callbacks write the subscribed flag to
 * SettingsUtil, post a FlagHolder on the EventBus and switch the views between the purchased and
 * not-purchased layouts. The view fields are set by ButterKnife.bind in onCreate and nulled by the
 * unbinder in onDestroy, so code that touches them after that checks for null first. onBackPressed
 * can show a subscription dialog at most once per day instead of leaving the screen.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.SkuDetails;
import com.xcamera.bvideo.cam.R;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.event.FlagHolder;
import com.obsavel.videoeditor.analytics.EventTracker;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.StatsManager;
import com.obsavel.videoeditor.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * google订阅页面
 */
public class GooglePayListActivity extends BaseActivity {
    /**
     * Log tag for the restore and purchase-failure debug lines.
     */
    private static final String TAG = GooglePayListActivity.class
            .getSimpleName();
    /**
     * The view fields are assigned directly by the generated binding class in the same package, so
     * they must not be private; they are null before bind and after unbind.
     */
    ImageView btnBack;
    TextView btnRestore;
    TextView tvVipState;
    TextView tvExpireDate;
    RelativeLayout rlTop;
    TextView btnPurchaseMonth;
    TextView btnPurchaseYear;
    RelativeLayout rlBtnPurchaseYear;
    TextView tvPerYearDes;
    LinearLayout rlBottom;
    ImageView ivVipIcon;
    ProgressBar loadingProgress;

    /**
     * Set to true on the first focus change, whether focus was gained or lost, and never reset.
     */
    private boolean windowFocused = false;
    private Unbinder unbinder;
    /**
     * Product ids used both as keys into BillingHelper's sku details map and as the sku passed to
     * subscribe; the click handlers return early when they are empty.
     */
    private String monthSku = "camera.month";
    private String yearSku = "camera.year";
    /**
     * Created on first need by showLoadingDialog and reused after that.
     */
    private Dialog loadingDialog;
    /**
     * Stopped and cleared in onDestroy only if it is running.
     */
    private AnimationDrawable animation;
    /**
     * Holds the last dialog shown for the download action, so the install actions can dismiss it.
     */
    private Dialog successDialog = null;
    /**
     * 区分从哪里进入的
     */
    private int fromType;
    /**
     * Shown while a restore query runs and dismissed at the start of the owned callback.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Looked up again on each refreshPrices; null when the map has no entry for that sku.
     */
    SkuDetails yearSkuDetails, monthSkuDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_purchase_list);
        // Binding must come before initPurchaseScreen, because refreshPrices writes into the bound
        // views.
        unbinder = ButterKnife.bind(this);
        context = GooglePayListActivity.this;
        Intent intent = getIntent();
        StatsManager.reportEvent("VIP_SHOW");
        if (intent != null) {
            // Stays 0 when the extra is missing, and 0 is one of the two values the receiver
            // reacts to.
            fromType = intent.getIntExtra("fromType", 0);
        }
        initPurchaseScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls every view field, which is why the later billing callbacks check
        // rlBottom or loadingProgress before using them.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (animation != null && animation.isRunning()) {
            animation.stop();
            animation = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so a saved value replaces the one read from the intent; getInt
        // gives 0 if the key is absent.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            fromType = savedInstanceState.getInt("fromType");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fromType", fromType);
    }

    /**
     * Receives clicks from the binding's debounced listeners. The year purchase is wired to the
     * surrounding rl_btn_purchase_year layout, not to the btnPurchaseYear text inside it.
     */
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_restore:
                restorePurchases();
                break;

            case R.id.rl_btn_purchase_year:
                if (TextUtils.isEmpty(yearSku)) {
                    return;
                }
                purchase(yearSku);
                // Logged as soon as the purchase flow is started, whatever its outcome.
                EventTracker.getInstance(context).logEvent("SUB_CLICK_YEAR", "订阅点击年");

                break;
            case R.id.btn_purchase_month:
                if (TextUtils.isEmpty(monthSku)) {
                    return;
                }
                purchase(monthSku);
                EventTracker.getInstance(context).logEvent("SUB_CLICK_MONTH", "订阅点击月");

                break;
            case R.id.ll_vip_term_privacy:
                intent = new Intent();
                intent.setClass(context, SettingTermsPrivacyActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (windowFocused == false) {
            windowFocused = true;
        }
    }

    /**
     * 广告接收
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        // For the two install actions it refreshes the options menu and closes any success dialog.
        // For the download action it opens a message dialog only when fromType is 0 or 1, and does
        // nothing for other values.
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info("test", "Shareactity has reached ");
            String action = intent.getAction();
            if (action.equals("ad_install_filter") ||
                    action.equals("ad_install_pip")) {
                {
                    invalidateOptionsMenu();
                    if (successDialog != null && successDialog.isShowing()) {
                        successDialog.dismiss();
                    }
                }
            } else if (action.equals("ad_download_to_gp")) {
                {
                    if (fromType == 0) {
                        // Overwrites the reference, so only the latest dialog can be dismissed by
                        // a later install broadcast.
                        successDialog = DialogUtil.showMessageDialog(context,
                                GooglePayListActivity.this.getString(R.string.gp_down_success_dialog_title),
                                GooglePayListActivity.this.getString(R.string.gp_down_success_dialog_3),
                                true, false, "back_show");
                    } else if (fromType == 1) {
                        successDialog = DialogUtil.showMessageDialog(context,
                                GooglePayListActivity.this.getString(R.string.gp_down_success_dialog_title),
                                GooglePayListActivity.this.getString(R.string.gp_down_success_dialog_3),
                                true, false, "back_show");
                    }

                }
            }
        }
    };


    @Override
    public void onBackPressed() {
        try {
            // The prompt applies only to users who are not subscribed and whose ad state is 1. For
            // example, on the first back press of a day the formatted date differs from the stored
            // one, so the dialog opens, the date and a count of 1 are stored, and the method
            // returns without leaving. A second press on the same day matches both checks and
            // falls through to super.onBackPressed.
            int adState = SettingsUtil.getAdState(this);
            if (!SettingsUtil.isSubscribed(this) && adState == 1) {

                // Milliseconds are divided by 1000, so formatDate receives seconds.
                String lastDate = TimeUtil.formatDate(System.currentTimeMillis() / 1000);
                if (lastDate.equals(SettingsUtil.getLastPromptDate(context))
                        && SettingsUtil.getPromptCount(context) != 0) {
                    // 当前日期上次已经显示过了，就不再显示，直接back
                } else {
                    // 当前日期上次还未显示过，显示订阅弹窗
                    DialogUtil.showVipDialog(tvPerYearDes.getText().toString(), this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TextUtils.isEmpty(yearSku)) {
                                return;
                            }
                            purchase(yearSku);
                        }
                    });
                    // 标记当前日期,记为已经显示过了
                    SettingsUtil.setLastPromptDate(context, lastDate);
                    SettingsUtil.setPromptCount(context, 1);
                    return; // return表示，此时不执行 finish()
                }
            }
        } catch (Exception e) {
            // Any exception still lets the screen close through the super call below.
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    private void initPurchaseScreen() {
        //初始化广告接收
        final IntentFilter adFilter = new IntentFilter();
        adFilter.addAction("ad_install_filter");
        adFilter.addAction("ad_install_pip");
        adFilter.addAction("ad_download_to_gp");
        this.registerReceiver(adReceiver, adFilter);//注册广告接收

        refreshPrices();
        EventTracker.getInstance(context).logEvent("SUB_SHOW", "订阅展示");
    }

    /**
     * 恢复订阅
     */
    private void restorePurchases() {

        // When offline or when billing is not available, only the loading dialog is shown and no
        // query is made.
        if (!NetworkUtil.isConnected(context)
                || !VideoEditorApplication.isBillingAvailable()) {
            showLoadingDialog();
            return;
        }

        progressDialog = ProgressDialog.show(context, "",
                getString(R.string.remove_ads_checking));
        BillingHelper.getInstance().queryOwnedPurchases(
                GooglePayListActivity.this, null, new BillingHelper.OwnedCallback() {
                    @Override
                    public void onOwned(final String sku, boolean owned) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        LogUtil.debug(TAG, "restoreSuc:" + sku);
                        // The flag is written for both outcomes, so a restore that finds nothing
                        // clears a subscribed flag stored earlier.
                        SettingsUtil.setSubscribed(context, owned);
                        EventBus.getDefault().post(new FlagHolder(owned));
                        if (owned) {
                            showPurchasedState();
                            ToastHelper.showTextWithGravity(getString(R.string.remove_ads_checking_succeed), 1);
                        } else {
                            // Passing null logs "purchaseFailed:null" and writes the
                            // not-subscribed flag a second time.
                            onPurchaseFailed(null);
                            ToastHelper.showTextWithGravity(getString(R.string.remove_ads_checking_failed), 1);
                        }
                        if (loadingProgress != null) {//加载进度状态改变
                            loadingProgress.setVisibility(View.INVISIBLE);
                        }
                    }
                });


    }

    /**
     * 显示加载中对话框
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.createLoadingDialog(context, true, null, null, null);
        }
        loadingDialog.show();
    }

    /**
     * 刷新价格
     */
    private void refreshPrices() {

        // The spinner is turned on here and hidden on every return path before any text is set.
        if (loadingProgress != null && loadingProgress.getVisibility() != View.VISIBLE) {//加载进度状态改变
            loadingProgress.setVisibility(View.VISIBLE);
        }

        // A null map leaves both buttons showing their layout text.
        if (BillingHelper.getInstance().getSkuDetailsMap() == null) {
            if (loadingProgress != null) {//加载进度状态改变
                loadingProgress.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (BillingHelper.getInstance().getSkuDetailsMap() == null) {
            if (loadingProgress != null) {//加载进度状态改变
                loadingProgress.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (loadingProgress != null) {//加载进度状态改变
            loadingProgress.setVisibility(View.INVISIBLE);
        }
        // A missing year entry shows "----" instead of the trial text.
        yearSkuDetails = BillingHelper.getInstance().getSkuDetailsMap().get(yearSku);


        if (yearSkuDetails != null) {
            btnPurchaseYear.setText(getResources().getString(R.string.string_vip_keep_try));
            tvPerYearDes.setText(String.format(getString(R.string.vip_purchase_free_trial_per_year), yearSkuDetails.a()));
        } else {
            btnPurchaseYear.setText("----");
        }
        monthSkuDetails = BillingHelper.getInstance().getSkuDetailsMap().get(monthSku);
        if (monthSkuDetails != null) {
            btnPurchaseMonth.setText(String.format(getString(R.string.vip_one_month), monthSkuDetails.a()));
        } else {
            btnPurchaseMonth.setText("----");
        }

        // Runs after the prices are set, so a subscriber still gets the filled buttons before the
        // bottom area is hidden.
        boolean shouldShowRemoveAds = !SettingsUtil.isSubscribed(this);
        if (!shouldShowRemoveAds) {
            showPurchasedState();
        }
    }

    /**
     * 跟踪订阅成功
     *
     * @param sku
     */
    private void trackSubscribeSuccess(String sku) {
        // Only the two known ids are logged; any other sku is ignored.
        if (TextUtils.isEmpty(sku)) {
            return;
        }
        if (sku.equals(yearSku)) {
            EventTracker.getInstance(context).logEvent("SUB_SUC_YEAR", "订阅成功年");
        } else if (sku.equals(monthSku)) {
            EventTracker.getInstance(context).logEvent("SUB_SUC_MONTH", "订阅成功月");
        }
    }

    /**
     * 订阅失败
     *
     * @param error
     */
    private void onPurchaseFailed(String error) {
        LogUtil.debug(TAG, "purchaseFailed:" + error);
        // The flag is written before the view check, so it persists even when the page's views are
        // already gone.
        SettingsUtil.setSubscribed(context, false);
        // BillingHelper keeps this page as its listener after onDestroy has unbound the views.
        if (rlBottom == null) {
            return;
        }
        rlBottom.setVisibility(View.VISIBLE);
        tvVipState.setText(getString(R.string.vcamera_vip));
        ivVipIcon.setBackgroundResource(R.drawable.ic_vip_mark);
        tvExpireDate.setVisibility(View.VISIBLE);
    }

    /**
     * 显示订阅状态
     */
    private void showPurchasedState() {
        if (rlBottom == null) {
            return;
        }
        // Hides the bottom purchase area and the expiry date, and swaps in the purchased icon;
        // onPurchaseFailed restores all three.
        rlBottom.setVisibility(View.GONE);
        tvVipState.setText(getString(R.string.remove_ads_purchased));
        tvExpireDate.setVisibility(View.GONE);
        ivVipIcon.setBackgroundResource(R.drawable.ic_vip_mark_s);
    }

    /**
     * 购买
     *
     * @param sku
     */
    private void purchase(String sku) {
        // The success path passes the sku this method was called with, captured by the listener,
        // to trackSubscribeSuccess, rather than purchasedSku.
        BillingHelper.getInstance().subscribe(GooglePayListActivity.this, sku, new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseSuccess(String purchasedSku, String orderId, long amount, String storeMarket) {
                ToastHelper.showTextWithGravity("成功", 1);
                SettingsUtil.setSubscribed(context, true);
                EventBus.getDefault().post(new FlagHolder(true));
                showPurchasedState();
                trackSubscribeSuccess(sku);
            }

            @Override
            public void onPurchaseError(String error) {
                // The event is posted before the flag is written; onPurchaseFailed then writes
                // false again and restores the unpurchased view.
                EventBus.getDefault().post(new FlagHolder(false));
                SettingsUtil.setSubscribed(context, false);
                onPurchaseFailed(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delegates only; this screen reads no activity results.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
