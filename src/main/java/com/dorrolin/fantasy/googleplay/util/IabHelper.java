/*
 * Client for the Play Store's in-app billing service, API version 3. startSetup binds the service
 * and checks in-app support; the inventory, purchase and consume calls then use the bound
 * interface. Inventory and consume calls run on a new thread and post their listener calls to the
 * main thread. A purchase ends in handleActivityResult, so the hosting activity has to forward its
 * results there. flagStartAsync and flagEndAsync keep at most one such operation open, and dispose
 * unbinds the service and drops results still queued.
 */
package com.dorrolin.fantasy.googleplay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Play Store's billing service (API 3, in-app items): setup, the owned items, the
 * purchase flow and consuming. Listeners are called on the main thread; one async call at a time.
 */
public class IabHelper {
    /**
     * Non-negative codes come from the billing service; the negative IABHELPER codes describe
     * failures raised in this class.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_ERROR = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    /**
     * The application context, so the service binding does not hold on to the activity that built
     * the helper.
     */
    private final Context mContext;
    /**
     * Background threads post their listener calls through this handler so the calls run on the
     * main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Read and written only inside the synchronized flag methods; mAsyncOperation names the open
     * operation in the in-progress error.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Kept so handleActivityResult can tell the purchase screen's result from the activity's other
     * results.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The public key would verify purchase signatures; the game server checks them instead.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Setup finishes asynchronously: the listener gets the outcome in onServiceConnected, or at
     * once on the caller's thread if binding fails.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the setup listener is
                // not called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                if (mService == null) {
                    result = new IabResult(IABHELPER_ERROR, "Billing service unavailable on device.");
                } else {
                    try {
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        // mSetupDone becomes true only when the service answers OK for in-app
                        // items; any other code goes to the listener as the result.
                        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                        result = new IabResult(response, mSetupDone ? "Setup successful." : "Billing v3 not supported");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                logDebug("setup: " + result);
                listener.onIabSetupFinished(result);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package limits the bind to the Play Store app; Android 5.0 and later reject
        // implicit service intents.
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bind billing service", e);
        }
        // A false return or a SecurityException both end here; clearing the connection keeps
        // dispose from unbinding a service that was never bound.
        if (!bound) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(IABHELPER_ERROR, "Billing service unavailable on device."));
        }
    }

    /**
     * A blocking remote call on the caller's thread; false whenever setup has not succeeded.
     */
    public boolean subscriptionsSupported() {
        try {
            return mSetupDone && mService.isBillingSupported(API_VERSION, mContext.getPackageName(), "subs") == BILLING_RESPONSE_RESULT_OK;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Synchronized so the check and the set cannot interleave between threads; e.g. consumeAsync
     * during an inventory query throws, naming "refresh inventory".
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncInProgress = true;
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    /**
     * Ends the async call and hands its result to the listener on the main thread, unless disposed.
     */
    private void endAsyncAndDeliver(final Runnable deliver) {
        // The flag is cleared before the listener runs, so a listener may start the next
        // operation, such as a consume right after a query.
        flagEndAsync();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // After dispose the result is dropped instead of reaching a listener whose owner
                // has shut down.
                if (!mDisposed) {
                    deliver.run();
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Runs on the worker thread because getPurchases is a blocking remote call.
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                endAsyncAndDeliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through owned in-app items. Each getPurchases call returns one batch and a
     * continuation token, which is passed to the next call until it is null or empty. A non-OK
     * code on any page stops the loop and returns that code, and items from earlier pages remain
     * in inventory.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The null check lets a page come back with no data list; each purchase is paired with
            // the signature at the same index.
            for (int i = 0; purchaseData != null && i < purchaseData.size(); i++) {
                inventory.addPurchase(new Purchase(purchaseData.get(i), signatures.get(i)));
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // The flag stays set while the purchase screen is open; only handleActivityResult or the
        // failure paths below clear it.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Request code and listener are stored before the screen starts, so
            // handleActivityResult can match the result when it returns.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The zeros are the flagsMask, flagsValues and extraFlags arguments, so the fill-in
            // intent changes nothing.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the purchase screen; false when the request code is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // An unrelated result, or one with no purchase pending, returns false and leaves the async
        // flag untouched.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Clearing the listener first means a repeated result with the same request code is
        // ignored.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK. RESULT_OK with an OK code parses the purchase, and
        // RESULT_OK with another code passes that code on. Any other result code is reported as
        // IABHELPER_USER_CANCELLED, whatever the response code.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumption is keyed by the purchase token; once it succeeds the item can be
                    // bought again.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult finalResult = result;
                endAsyncAndDeliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Setting mDisposed stops queued deliveries, and clearing mPurchaseListener makes
     * handleActivityResult return false for a purchase still open.
     */
    public void dispose() throws IabAsyncInProgressException {
        mSetupDone = false;
        mDisposed = true;
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; it is logged here instead of thrown.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unbind billing service", e);
            }
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }
}
