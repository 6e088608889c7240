/*
 * Shows a subscription screen with a monthly and a yearly plan. Prices come from the billing
 * inventory, and the buttons are hidden for plans already owned. Tapping a plan starts a purchase
 * through BillingManager when the network and billing are available; otherwise it shows a loading
 * dialog. The result arrives in onActivityResult under request code 10001, where the returned
 * purchase JSON sets or clears the subscribed flag, updates the inventory entry and may show a VIP
 * dialog that finishes the activity when dismissed. fromType comes from the launching intent and
 * is kept across recreation; it picks the toolbar title and decides whether the receiver
 * registered in onCreate shows its download message.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.billing.util.Inventory;
import com.obsavel.billing.util.Purchase;
import com.obsavel.billing.util.SkuDetails;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import billing.iab.BillingManager;

import org.json.JSONObject;

public class MaterialPlayOrAdActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout priceLayout;
    private Button monthButton;
    private Button yearButton;
    private TextView poorPriceText;
    /**
     * Stays 0 until a plan button is pressed while network and billing are available, then holds 1
     * for monthly or 2 for yearly.
     */
    private int selectedType = 0;
    /**
     * Holds the last message dialog opened for an "ad_download_to_gp" broadcast, so a later
     * install broadcast can close it.
     */
    private Dialog resultDialog = null;
    /**
     * 0 or 1 selects the toolbar title and the download message; it is 0 when the launching intent
     * lacks the extra.
     */
    private int fromType;
    private Dialog loadingDialog;

    /**
     * Used in place of a purchase when there is no network or billing is unavailable; the dialog
     * is built on the first call and the same instance is shown on later taps.
     */
    private void showLoadingDialog() {
        int type = fromType;
        if (null == loadingDialog) {
            loadingDialog = DialogUtil.createLoadingDialog(this, true, null, null, null);
        }
        loadingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is handled here; results for other request codes pass through to
        // the superclass alone.
        if (requestCode == 10001) {
            // Defaults to 0 when absent, and is only consulted if parsing the purchase data below
            // throws.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            // Any result code other than RESULT_OK leaves the subscribed flag and the views
            // untouched.
            if (resultCode == RESULT_OK) {
                try {
                    // A null purchase string or a missing key throws here and lands in the catch
                    // below, which decides from responseCode.
                    JSONObject jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");
                    boolean autoRenewing = jo.getBoolean("autoRenewing");
                    int purchaseState = jo.getInt("purchaseState");

                    // A purchaseState of 0 counts as purchased, the same test updatePurchaseState
                    // applies.
                    if (productId.equals("camera.month") && (purchaseState == 0)) {
                        LogUtil.debug("googletest", "========购买成功========");
                        int type = fromType;
                        // A monthly purchase hides only the monthly button and its price text; the
                        // yearly button stays usable.
                        monthButton.setVisibility(View.INVISIBLE);
                        poorPriceText.setVisibility(View.INVISIBLE);
                        monthButton.setClickable(false);
                        SettingsUtil.setSubscribed(this, Boolean.valueOf(true));
                        try {
                            // The inventory or its entry may be absent, so failures are printed
                            // and swallowed, letting the dialog and broadcast still run.
                            BillingManager.getInstance().inventory.getPurchase("camera.month").setAutoRenewing(autoRenewing);
                            BillingManager.getInstance().inventory.getPurchase("camera.month").setPurchaseState(purchaseState);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog is only created while the activity is alive, because showing
                        // one on a finishing or destroyed activity would fail; dismissing it
                        // closes this screen.
                        if (!(isFinishing() || VideoEditorApplication.isActivityDestroyed(this))) {
                            Dialog dialogVip = DialogUtil.createVipDialog(this);
                            dialogVip.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialogVip.show();
                        }
                    } else if (productId.equals("camera.year") && (purchaseState == 0)) {
                        LogUtil.debug("googletest", "========购买成功========");
                        int type = fromType;
                        // A yearly purchase hides the whole price layout, both buttons included.
                        priceLayout.setVisibility(View.GONE);
                        SettingsUtil.setSubscribed(this, Boolean.valueOf(true));
                        try {
                            BillingManager.getInstance().inventory.getPurchase("camera.year").setAutoRenewing(autoRenewing);
                            BillingManager.getInstance().inventory.getPurchase("camera.year").setPurchaseState(purchaseState);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!(isFinishing() || VideoEditorApplication.isActivityDestroyed(this))) {
                            Dialog dialogVip = DialogUtil.createVipDialog(this);
                            dialogVip.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialogVip.show();
                        }
                    } else {
                        // Any other product id, or a non-zero purchase state, clears the
                        // subscribed flag.
                        LogUtil.debug("googletest", "========Failed to purchase========");
                        SettingsUtil.setSubscribed(this, Boolean.valueOf(false));
                    }
                    // The flag is only true here after one of the two purchase branches, since the
                    // other branch just cleared it; other components learn of the new subscription
                    // through this broadcast.
                    if (SettingsUtil.isSubscribed(this)) {
                        LogUtil.debug("googletest", "SUB_SU_UP_PAGER");
                        Intent subNoResumeIntent = new Intent("sub_su_sp_pager");
                        sendBroadcast(subNoResumeIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug("googletest", "====e====Failed to purchase========");
                    if (selectedType == 1) {
                        int type = fromType;
                    } else if (selectedType == 2) {
                        int type = fromType;
                    }
                    // When parsing failed but the response code is 0, purchases of type "subs" are
                    // queried again to settle the state; any other code clears the flag.
                    if (responseCode == 0) {
                        BillingManager.getInstance().queryPurchases(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The handler is built on the main thread, so these view updates
                                // run there. what 1 shows a failure toast, 2 and 3 set the flag,
                                // and 4 broadcasts if subscribed and then refreshes the prices and
                                // button visibility.
                                switch (msg.what) {
                                    case 1:
                                        ToastHelper.showTextWithGravity(getString(R.string.remove_ads_checking_failed), 1);

                                        break;
                                    case 2:
                                        SettingsUtil.setSubscribed(MaterialPlayOrAdActivity.this, Boolean.valueOf(true));

                                        break;
                                    case 3:
                                        SettingsUtil.setSubscribed(MaterialPlayOrAdActivity.this, Boolean.valueOf(true));

                                        break;
                                    case 4:
                                        if (SettingsUtil.isSubscribed(MaterialPlayOrAdActivity.this)) {
                                            LogUtil.debug("googletest", "SUB_SU_UP_PAGER");
                                            Intent subNoResumeIntent = new Intent("sub_su_sp_pager");
                                            sendBroadcast(subNoResumeIntent);
                                        }
                                        // updatePriceText must run first, since it reloads the
                                        // inventory field that updatePurchaseState reads.
                                        updatePriceText();
                                        updatePurchaseState();

                                        break;
                                }
                            }
                        }, MaterialPlayOrAdActivity.this, "subs");
                    } else {
                        SettingsUtil.setSubscribed(this, Boolean.valueOf(false));
                    }

                }

            } else {
                // For a cancelled or failed purchase, nothing on screen or in settings changes.
                if (selectedType == 1) {
                    int type = fromType;
                } else if (selectedType == 2) {
                    int type = fromType;
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_material_play_ad);
        Intent intent = getIntent();
        if (null != intent) {
            // fromType is read before initViews because the toolbar title depends on it.
            fromType = intent.getIntExtra("fromType",0);
        }

        // The views are looked up before the listeners and updates below, since those touch the
        // buttons.
        initViews();

        setClickListeners();

        // This call fills the inventory field, so it comes before updatePurchaseState, which
        // returns early while that field is null.
        updatePriceText();

        updatePurchaseState();

        int type = fromType;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_install_filter");
        intentFilter.addAction("ad_install_pip");
        intentFilter.addAction("ad_download_to_gp");
        // Paired with the unregister call in onDestroy.
        registerReceiver(adInstallReceiver, intentFilter);

    }

    /**
     * Reacts to install and download broadcasts while this screen is alive.
     */
    private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            LogUtil.debug("test", "Shareactity has reached ");
            String action = intent.getAction();
            // An install broadcast refreshes the options menu and closes any open download dialog.
            if (action.equals("ad_install_filter") || action.equals("ad_install_pip")) {
                invalidateOptionsMenu();
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
            } else if (action.equals("ad_download_to_gp")) {
                // Both known fromType values show the same message; any other value shows nothing
                // and leaves resultDialog as it was.
                if (fromType == 0) {
                    resultDialog = DialogUtil.showMessageDialog(context,
                            getString(R.string.gp_down_success_dialog_title),
                            getString(R.string.gp_down_success_dialog_3),
                            true, false, "back_show");
                } else if (fromType == 1) {
                    resultDialog = DialogUtil.showMessageDialog(context,
                            getString(R.string.gp_down_success_dialog_title),
                            getString(R.string.gp_down_success_dialog_3),
                            true, false, "back_show");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is printed rather than crashing teardown.
        try {
            unregisterReceiver(adInstallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt yields 0 when the key is missing. This runs after onCreate, so the title
            // chosen in initViews already used the intent value.
            fromType = savedInstanceState.getInt("fromType");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fromType", fromType);
    }


    /**
     * Does nothing until updatePriceText has found an inventory; otherwise it hides the controls
     * for each plan whose purchase state is 0.
     */
    private void updatePurchaseState() {
        if (inventory == null) {
            return;
        }
        //月订阅
        Purchase purchaseMonth = inventory.getPurchase("camera.month");
        if (purchaseMonth != null && purchaseMonth.getPurchaseState() == 0) {
            monthButton.setVisibility(View.INVISIBLE);
            poorPriceText.setVisibility(View.INVISIBLE);
            monthButton.setClickable(false);
        }
        //年订阅
        Purchase purchaseYear = inventory.getPurchase("camera.year");
        if (purchaseYear != null && purchaseYear.getPurchaseState() == 0) {
            priceLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Copied from BillingManager by updatePriceText; it stays null until billing has loaded an
     * inventory.
     */
    private Inventory inventory;

    //初始化Play商店的价格
    private void updatePriceText() {
        // Re-read on every call, so a refresh after a purchase query sees the latest inventory.
        inventory = BillingManager.getInstance().inventory;
        if (inventory == null) {
            return;
        }
        SkuDetails monthDetails = inventory.getSkuDetails("camera.month");
        if (monthDetails != null) {
            // The button reads the label, a line break, then price and currency code, for example
            // a price of 4.99 with currency USD giving "label:\n4.99 USD"; the button keeps its
            // layout text when no details exist.
            monthButton.setText(getString(R.string.home_premium_month_buy) + ":\n" + monthDetails.getPrice() + " " + monthDetails.getCurrencyCode());
        }
        SkuDetails yearDetails = inventory.getSkuDetails("camera.year");
        if (yearDetails != null) {
            yearButton.setText(getString(R.string.home_premium_year_buy) + ":\n" + yearDetails.getPrice() + " " + yearDetails.getCurrencyCode());
        }
    }

    private void setClickListeners() {

        monthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A purchase starts only when both checks pass, and only that path records which
                // plan was chosen.
                if (NetworkUtil.isConnected(MaterialPlayOrAdActivity.this) && VideoEditorApplication.isBillingAvailable()) {
                    selectedType = 1;
                    int type = fromType;

                    startPurchase("camera.month", "subs");

                } else {
                    showLoadingDialog();
                }
            }
        });
        yearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(MaterialPlayOrAdActivity.this) && VideoEditorApplication.isBillingAvailable()) {
                    selectedType = 2;
                    int type = fromType;
                    startPurchase("camera.year", "subs");
                } else {
                    showLoadingDialog();
                }
            }
        });
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Any fromType other than 0 or 1 keeps the title from the layout.
        if(fromType == 0){
            toolbar.setTitle(getResources().getText(R.string.vip_but_top_tip_filter));
        }else if(fromType == 1){
            toolbar.setTitle(getResources().getText(R.string.vip_but_top_tip_pip));
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_26));
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The support action bar was just set from the toolbar, so this enables its up arrow.
        actionBar.setDisplayHomeAsUpEnabled(true);
        priceLayout = (LinearLayout) this.findViewById(R.id.ll_price);
        monthButton = (Button) this.findViewById(R.id.tv_price_month_btn);
        yearButton = (Button) this.findViewById(R.id.tv_price_year_btn);
        poorPriceText = (TextView) this.findViewById(R.id.tv_price_poor);
    }

    /**
     * Google pay 购物流程
     */
    @SuppressLint("HandlerLeak")
    private void startPurchase(final String sku, String skuType) {
        // The handler is called back by BillingManager after launching the purchase. It logs the
        // message code, asks loadSku for the sku, and shows a toast only when the returned string
        // equals the requested sku.
        BillingManager.getInstance().launchPurchase(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.info("googleplay", "" + msg.what);
                String showResult = BillingManager.getInstance().loadSku(MaterialPlayOrAdActivity.this, sku);
                if (showResult.equals(sku)) {
                    ToastHelper.showTextWithGravity("成功", 1);
                }
            }
        }, sku, skuType);
    }


}
