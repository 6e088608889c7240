/*
 * Wraps Android in-app billing for the two SKUs in skus behind a lazily created singleton.
 * initialize builds an IabHelper and starts its asynchronous setup. When setup finishes, the
 * callback loads prices and titles on a worker thread and, if setup succeeded, queries the
 * inventory once; queryListener then records the subscription through SettingsUtil and sends a
 * broadcast. launchPurchase calls initialize first and only starts a purchase once setup has
 * succeeded. Purchase and consume results reach the caller's Handler as messages carrying the
 * shared SkuEntry objects from skuMap, while queryPurchases reads owned items straight from the
 * service and reports one combined code.
 */
package billing.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.obsavel.billing.util.BillingResult;
import com.obsavel.billing.util.IabHelper;
import com.obsavel.billing.util.Inventory;
import com.obsavel.billing.util.Purchase;
import com.obsavel.billing.util.Security;
import com.obsavel.billing.util.SkuDetails;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    //0:consumable,1:not consumable
    static final int skuTypes[] = new int[]{
            1, 1};

    private boolean flowDone;
    boolean premium = false;
    /**
     * Set by queryListener from the month and year purchases through checkPurchase; since
     * checkPurchase returns true, it is true whenever either purchase exists, whatever its state.
     */
    boolean infiniteGas = false;
    public boolean subscribed;
    /**
     * Becomes 4 only when infiniteGas is true, and is otherwise left at its previous value.
     */
    int gasLevel;
    /**
     * Set by queryListener: "camera.month" wins when both purchases are active, and the empty
     * string means neither is.
     */
    public String currentSku;
    private IabHelper iabHelper;
    private IInAppBillingService billingService;
    Activity activity;
    /**
     * Together with a non-null iabHelper, this makes later initialize calls return at once.
     */
    private boolean setupSucceeded = false;
    /**
     * True from the start of a setup until its callback runs, so a second initialize during that
     * time does nothing.
     */
    private boolean setupRunning = false;
    /**
     * Created on first use by getInstance; activity, handler and helper stay null until initialize
     * runs.
     */
    public static BillingManager instance;
    /**
     * Set only after queryInventoryAsync returns without throwing, so the inventory query is
     * started at most once per instance.
     */
    private boolean inventoryQueried = false;
    /**
     * Keyed by SKU id. The entries are changed in place by the details thread and the purchase and
     * consume listeners, and the same objects are sent as msg.obj, so receivers see later changes.
     */
    private HashMap<String, SkuEntry> skuMap = new HashMap<String, SkuEntry>();
    /**
     * Filled by queryPurchases and keyed by SKU, so a later purchase of the same SKU replaces an
     * earlier one.
     */
    private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    /**
     * Index-aligned with skuTypes: skus[i] gets skuTypes[i] when initialize builds skuMap.
     */
    static final String skus[] = new String[]{
            "camera.month", "camera.year"
    };
    /**
     * Replaced whole by queryListener. queryPurchases creates it when null and adds verified
     * purchases to whatever instance is present.
     */
    public Inventory inventory = null;
    private String publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";

    /**
     * Set by initialize and again by launchPurchase; it receives the purchase and consume outcome
     * messages.
     */
    private Handler callbackHandler = null;

    /**
     * Stores the SKU under its own name in the private "sku_watermark" preferences; commit writes
     * at once. loadSku returns a non-empty value for exactly the SKUs saved here.
     */
    public void saveSku(String sku) {
        SharedPreferences sharedata = activity.getSharedPreferences("sku_watermark", 0);
        sharedata.edit().putString(sku, sku).commit();
        LogUtil.debug("ObsaVelIABManager", "Saved data: sku = " + sku);
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }


    /**
     * purchaseRequestCode only decides whether a failed setup is logged, and type is passed on as
     * the item type for loadSkuDetails.
     */
    public void initialize(Activity activity, Handler handler, final int purchaseRequestCode,
                           final String type) {
        // Create the helper, passing it our context and the public key to verify signatures with
        LogUtil.debug("ObsaVelIABManager", "Creating IAB helper.");
        // Runs on every call, before the early return below, so each call replaces every skuMap
        // entry with a fresh SkuEntry whose price, title, state and owned are defaults.
        for (int i = 0; i < skus.length; i++) {
            SkuEntry entry = new SkuEntry();
            entry.sku = skus[i];
            entry.type = skuTypes[i];
            skuMap.put(entry.sku, entry);
        }


        // When setup already succeeded or is in progress, the activity and handler arguments are
        // not stored; launchPurchase sets callbackHandler itself for that reason.
        if (setupRunning || (iabHelper != null && setupSucceeded)) {
            return;
        } else {
            setupRunning = true;
        }

        // Disposes a helper left from an earlier setup that did not succeed before creating a new
        // one.
        if (iabHelper != null) {
            iabHelper.flagEndAsync();
            iabHelper.dispose();
            iabHelper = null;
        }

        iabHelper = new IabHelper(activity, publicKey);
        this.activity = activity;
        callbackHandler = handler;
        iabHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        LogUtil.debug("ObsaVelIABManager", "Starting setup.");
        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                LogUtil.debug("ObsaVelIABManager", "Setup finished.");
                if (iabHelper != null) {
                    // Keeps the raw service so loadSkuDetails and queryPurchases can call it
                    // directly; it stays null if the helper has none.
                    billingService = iabHelper.getService();
                }
                // Runs whether or not setup succeeded; if no service was obtained, the worker
                // thread returns without sending anything. Its messages go to a plain Handler on
                // the main looper.
                loadSkuDetails(new Handler(Looper.getMainLooper()), type);
                // On failure the helper is dropped and setupRunning is cleared, so the next
                // initialize builds a new helper. The error is logged only for request code 5,
                // which launchPurchase passes.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    if (purchaseRequestCode == 5) {
                        logError("Problem setting up in-app billing: " + result);
                    }
                    iabHelper = null;
                    flowDone = true;
                    setupRunning = false;
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                LogUtil.debug("ObsaVelIABManager", "Setup successful. Querying inventory.");
                // Both flags change before the query, so an initialize call from here on returns
                // early.
                setupSucceeded = true;
                setupRunning = false;
                if (iabHelper != null) {
                    try {
                        // Clears the helper's in-progress mark before starting the query; the
                        // catch below handles the IllegalStateException the helper can still
                        // raise.
                        iabHelper.flagEndAsync();
                        if (!inventoryQueried) {
                            List<String> additionalSKUList = new ArrayList<String>();
                            for (int i = 0; i < skus.length; i++) {
                                additionalSKUList.add(skus[i]);
                            }
                            // Asks for item details as well as purchases for every SKU in skus;
                            // the result arrives in queryListener.
                            iabHelper.queryInventoryAsync(true, additionalSKUList, queryListener);
                            inventoryQueried = true;
                        }
                    } catch (IllegalStateException e) {
                        LogUtil.debug("ObsaVelIABManager", "Creating IAB helper error,exception message:" +
                                e.getMessage());
                        if (iabHelper != null) {
                            iabHelper.flagEndAsync();
                        }
                    }
                }
            }
        });
    }

    /**
     * Setup started by the initialize call finishes later, so a call made before setup has
     * completed sends 1001. Message 1 is sent only when no helper exists after initialize.
     */
    public void launchPurchase(Activity activity, Handler handler, String sku, String type) {

        LogUtil.debug("ObsaVelIABManager", "Launching purchase flow for " + sku);
        initialize(activity, handler, 5, type);
        if (this.iabHelper != null) {
            iabHelper.flagEndAsync();
            callbackHandler = handler;
            if (setupSucceeded) {
                try {
                    // An SKU missing from skuMap is ignored with no message to the handler.
                    if (null != skuMap.get(sku)) {
                        // Request code 10001 marks the purchase result, and the listener gets the
                        // entry for the requested SKU.
                        iabHelper.launchPurchaseFlow(activity, sku,
                                10001,
                                new PurchaseFinishedHandler(skuMap.get(sku)));
                    }
                } catch (Exception e) {
                    LogUtil.logException("ObsaVelIABManager", e);
                }
            } else {
                logError("Google Play init failed,please try it again");
                if (handler != null)
                    handler.sendEmptyMessage(1001);
            }
        } else {
            if (handler != null)
                handler.sendEmptyMessage(1);
        }
    }

    /**
     * Callback that notifies when a purchase is finished.
     */
    class PurchaseFinishedHandler implements IabHelper.PurchaseFinishedListener {
        /**
         * The entry for the requested SKU; the failure branches update it, while the success
         * branch looks up the entry by the purchased SKU.
         */
        SkuEntry sku = null;

        public PurchaseFinishedHandler(SkuEntry entry) {
            sku = entry;
        }

        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            LogUtil.debug("ObsaVelIABManager",
                    "Purchase finished: " + result + ", purchase: "
                            + purchase);
            flowDone = true;
            // Every failure sends exactly one message when a handler is set: what 1 for response
            // 7, what 2 for any other response. Both set state 1.
            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                // Response 7 is handled like a success for a non-consumable: the entry is marked
                // owned and saved through saveSku.
                if (result.getResponse() == 7) {
                    setMainUiEnabled(false);
                    sku.owned = true;
                    sku.state = 1;
                    saveSku(sku.sku);
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.obj = sku;
                        msg.what = 1;
                        callbackHandler.sendMessage(msg);
                    }
                } else {
                    sku.owned = false;
                    sku.state = 1;
                    if (callbackHandler != null) {
                        Message msg = new Message();
                        msg.obj = sku;
                        msg.what = 2;
                        callbackHandler.sendMessage(msg);
                    }
                }
                return;
            }
            LogUtil.debug("ObsaVelIABManager", "Purchase successful.");
            // Looks up the entry by the SKU in the returned purchase; for the two SKUs here this
            // is the same object the listener holds.
            SkuEntry entry = skuMap.get(purchase.getSku());
            entry.state = 1;
            // Type 0 goes to consumeListener, which sends the result message. Type 1, which both
            // entries in skuTypes have, sends what 0 here.
            if (entry.type == 0) {
                // consumable item, so consume it
                if (iabHelper != null) {
                    iabHelper.consumeAsync(purchase, consumeListener);
                }
            } else if (entry.type == 1) {
                // non-consumable item: remember that it is owned
                saveSku(entry.sku);
                entry.owned = true;
                skuMap.put(purchase.getSku(), entry);
                if (callbackHandler != null) {
                    Message msg = new Message();
                    msg.obj = entry;
                    msg.what = 0;
                    callbackHandler.sendMessage(msg);
                }
                setMainUiEnabled(false);
            }
        }
    }

    /**
     * Runs on a new thread and calls the service with API version 3. Each parsed detail sets
     * price, title and state 3 on its entry and sends what 0. Nothing is sent when the service is
     * missing, the call throws, or DETAILS_LIST is absent.
     */
    public void loadSkuDetails(final Handler handler, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (billingService == null) {
                    return;
                }
                ArrayList<String> skuList = new ArrayList<String>();
                for (int i = 0; i < skus.length; i++) {
                    skuList.add(skus[i]);
                }
                Bundle skuListBundle = new Bundle();
                skuListBundle.putStringArrayList("ITEM_ID_LIST", skuList);

                try {
                    Bundle propertiesDetail = billingService.getSkuDetails(3,
                            activity.getPackageName(), type,
                            skuListBundle);
                    // Each string in DETAILS_LIST is one JSON object; a string that fails to parse
                    // is logged and skipped.
                    ArrayList<String> responseList = propertiesDetail.getStringArrayList("DETAILS_LIST");
                    if (responseList != null)
                        for (String responseStr : responseList) {
                            try {
                                SkuDetails details = new SkuDetails(responseStr);
                                LogUtil.debug("Videogoogle", details.toString());
                                SkuEntry entry = skuMap.get(details.getSku());
                                if (entry != null) {
                                    entry.price = details.getPrice();
                                    entry.state = 3;
                                    entry.title = details.getTitle();
                                    skuMap.put(details.getSku(), entry);
                                }
                                // Sent even for an SKU not in skuMap, in which case msg.obj is
                                // null.
                                if (handler != null) {
                                    Message msg = new Message();
                                    msg.obj = entry;
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                LogUtil.logException("ObsaVelIABManager", e);
                            }
                        }
                } catch (RemoteException e) {
                    LogUtil.logException("ObsaVelIABManager", e);
                }
            }
        }).start();
    }

    /**
     * Result codes on handler: 0 when both month and year are active, 2 for month only, 3 for year
     * only, 1 for neither, an empty list or a remote error, then always 4 once the service was
     * reachable. For example, a verified active month purchase plus a year purchase with a bad
     * signature gives 2, then 4.
     */
    public void queryPurchases(final Handler handler, final Activity mActivity, final String itemType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (billingService != null) {
                    try {
                        Bundle ownedItems = billingService
                                .getPurchases(3,
                                        activity.getPackageName(), itemType,
                                        null);

                        ArrayList<String> idsList = ownedItems
                                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems
                                .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> purchaseSignatureList = ownedItems
                                .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        // The three lists are read by the same index i, so they must be the same
                        // length.
                        if (purchaseDataList != null
                                && purchaseDataList.size() > 0) {
                            boolean month = false;
                            boolean year = false;
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                String purchaseData = purchaseDataList.get(i);

                                String signature = purchaseSignatureList
                                        .get(i);
                                String productId = idsList.get(i);
                                LogUtil.debug("test", "purchaseData===" + purchaseData);
                                try {
                                    // Purchases whose signature does not verify are skipped before
                                    // they reach purchaseMap, inventory or the month and year
                                    // flags.
                                    if (Security.verifyPurchase(publicKey, purchaseData, signature)) {
                                        Purchase purchase = new Purchase(itemType, purchaseData, signature);
                                        if (TextUtils.isEmpty(purchase.getOrderId())) {
                                            LogUtil.debug("Videogoogle",
                                                    "Purchase data: " + purchaseData);
                                        }
                                        purchaseMap.put(purchase.getSku(), purchase);
                                        if (inventory == null) {
                                            inventory = new Inventory();
                                        }
                                        inventory.addPurchase(purchase);

                                    } else {
                                        continue;
                                    }
                                    JSONObject json = new JSONObject(
                                            purchaseData);

                                    String productIdJson = json
                                            .getString("productId");
                                    // A purchaseState of 0 is the only state that counts as active
                                    // here, the same test queryListener uses.
                                    int state = json
                                            .getInt("purchaseState");
                                    if (productIdJson
                                            .equals("camera.month")
                                            && state == 0) {
                                        month = true;
                                    }
                                    if (productIdJson
                                            .equals("camera.year")
                                            && state == 0) {
                                        year = true;
                                    }
                                    // Stops scanning once both SKUs are found, since the outcome
                                    // can no longer change.
                                    if (month && year) {
                                        break;
                                    }
                                } catch (JSONException e) {
                                    LogUtil.logException("ObsaVelIABManager", e);
                                    // Sends 1 for this item and keeps going, so the handler can
                                    // get 1 before the final code and 4.
                                    handler.sendEmptyMessage(1);
                                }
                            }
                            if (month && year) {
                                handler.sendEmptyMessage(0);
                            } else if (month) {
                                handler.sendEmptyMessage(2);
                            } else if (year) {
                                handler.sendEmptyMessage(3);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (RemoteException e) {
                        LogUtil.logException("ObsaVelIABManager", e);
                        handler.sendEmptyMessage(1);
                    }
                    // Sent after every path inside the try, including the RemoteException path, so
                    // 4 marks the end of the query.
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

        }).start();
    }


    /**
     * Returns the empty string for an SKU never passed to saveSku.
     */
    public String loadSku(Context mContext, String sku) {
        SharedPreferences sharedata2 = mContext.getSharedPreferences("sku_watermark", 0);
        String skuValue = sharedata2.getString(sku, "");
        LogUtil.debug("ObsaVelIABManager", "Loaded data: skuValue = " + skuValue);
        return skuValue;
    }


    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Only runs from the setup callback. It stops without changes if the helper was dropped or
        // the query failed; otherwise it stores the inventory, sets currentSku, subscribed and
        // infiniteGas, and then either consumes "gas" or broadcasts "home_google_play_up".
        @Override
        public void onQueryInventoryFinished(BillingResult result,
                      Inventory inv) {
            LogUtil.debug("ObsaVelIABManager", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                return;
            }

            LogUtil.debug("ObsaVelIABManager", "Query inventory was successful.");

            inventory = inv;
            LogUtil.debug("ObsaVelIABManager",
                    "User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));

            Purchase monthPurchase = inv.getPurchase(
                    "camera.month");
            Purchase yearPurchase = inv.getPurchase(
                    "camera.year");
            // The month purchase is checked first, so when both are active, currentSku is
            // "camera.month".
            if (monthPurchase != null && monthPurchase.getPurchaseState() == 0) {
                currentSku = "camera.month";
                subscribed = true;
                SettingsUtil.setSubscribed(activity, true);//记录已经订阅
            } else if (yearPurchase != null && yearPurchase.getPurchaseState() == 0) {
                currentSku = "camera.year";
                subscribed = true;
                SettingsUtil.setSubscribed(activity, true);//记录已经订阅
            } else {
                currentSku = "";
                subscribed = false;
                SettingsUtil.setSubscribed(activity, false);//记录未订阅
            }
            // Check for infinite gas subscription:
            infiniteGas = (monthPurchase != null && checkPurchase(monthPurchase))
                    || (yearPurchase != null && checkPurchase(yearPurchase));
            LogUtil.debug("ObsaVelIABManager", "User "
                    + (infiniteGas ? "HAS" : "DOES NOT HAVE")
                    + " infinite gas subscription.");
            if (infiniteGas)
                gasLevel = 4;

            // Check for gas delivery -- if we own gas, we should fill up
            // the tank immediately
            Purchase gasPurchase = inv.getPurchase("gas");
            // This branch returns before the broadcast below, so when "gas" is owned,
            // "home_google_play_up" is not sent from this listener.
            if (gasPurchase != null && checkPurchase(gasPurchase)) {
                LogUtil.debug("ObsaVelIABManager", "We have gas. Consuming it.");

                try {
                    iabHelper.consumeAsync(inv.getPurchase("gas"),
                            consumeListener);
                } catch (Exception e) {
                    logError("Error consuming gas. Another async operation in progress.");
                }
                return;
            }

            setMainUiEnabled(false);
            LogUtil.debug("ObsaVelIABManager",
                    "Initial inventory query finished; enabling main UI.");
            // Sent only after a successful query with no "gas" purchase.
            Intent it = new Intent("home_google_play_up");
            activity.sendBroadcast(it);
        }
    };


    // Called when consumption is complete
    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        // Sets state 2 on the consumed SKU's entry. On success it adds one to quantity and sends
        // what 0; on failure it sends what 1 with the unchanged entry.
        @Override
        public void onConsumeFinished(Purchase purchase,
                      BillingResult result) {
            LogUtil.debug("ObsaVelIABManager",
                    "Consumption finished. Purchase: " + purchase
                            + ", result: " + result);

            SkuEntry entry = skuMap.get(purchase.getSku());
            entry.state = 2;
            if (result.isSuccess()) {
                // successfully consumed, so count one more unit of the item
                LogUtil.debug("ObsaVelIABManager", "Consumption successful. Provisioning.");
                entry.quantity++;
                skuMap.put(purchase.getSku(), entry);
                if (callbackHandler != null) {
                    Message msg = new Message();
                    msg.obj = entry;
                    msg.what = 0;
                    callbackHandler.sendMessage(msg);
                }
            } else {
                logError("Error while consuming: " + result);
                if (callbackHandler != null) {
                    Message msg = new Message();
                    msg.obj = entry;
                    msg.what = 1;
                    callbackHandler.sendMessage(msg);
                }
            }
            flowDone = true;
            LogUtil.debug("ObsaVelIABManager", "End consumption flow.");
        }
    };


    void setMainUiEnabled(boolean enabled) {
    }

    /**
     * Logs at error level under the same tag as the debug calls, with a "**** Error: " prefix.
     */
    void logError(String msg) {
        LogUtil.error("ObsaVelIABManager", "**** Error: " + msg);
    }

    // The developer payload is read but not verified; every purchase is accepted.
    boolean checkPurchase(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

}
