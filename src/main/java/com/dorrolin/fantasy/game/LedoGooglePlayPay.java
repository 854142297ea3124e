/*
 * Runs one in-app purchase as a full-screen activity. onCreate reads the order, product id and
 * amount from the launching intent, binds the billing service for getAmount, and starts IabHelper
 * setup, whose success triggers an inventory query. If the product is already owned, it is sent on
 * directly; otherwise the purchase flow starts with the game order as developer payload.
 * consumeItem posts the signed purchase to GameApp.g_payCallbackURL and consumes it only when the
 * server replies success 1. Listener failures, other replies and a finished consume all close the
 * activity.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.dorrolin.fantasy.googleplay.util.GetAmount;
import com.dorrolin.fantasy.googleplay.util.IabHelper;
import com.dorrolin.fantasy.googleplay.util.IabHelper.IabAsyncInProgressException;
import com.dorrolin.fantasy.googleplay.util.IabResult;
import com.dorrolin.fantasy.googleplay.util.Inventory;
import com.dorrolin.fantasy.googleplay.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LedoGooglePlayPay extends Activity  {

	/**
	 * Request code for the purchase flow started in mGotInventoryListener; the matching result
	 * comes back through onActivityResult, which passes it to mHelper.
	 */
	static final int RC_REQUEST = 10001;
	
	private static String TAG = "LedoGooglePlayPay";
	/**
	 * The order data lives in static fields, so it is shared by every instance and each onCreate
	 * overwrites the values left by the previous launch.
	 */
	private static String mGameorder;
	private static String mPurchaseId;
	private static String mAmount;
	private static String mPayChannel = "google";
	private static String mExt;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Created in onCreate and set to null in onDestroy; every listener and onActivityResult
	 * returns early when it is null, so callbacks that arrive after destruction do nothing.
	 */
	IabHelper mHelper;
	int mTank;
	boolean mIsPremium = false;
	
	public interface ReturnOrder {
		String getOrder(String order);
	}

	public interface ReturnPriceAndCurrencyCode {
		String getPriceAndCurrencyCode(String price, String currencyCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		// 设置全屏  
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// The layout is looked up by name at run time; if no google_play_pay layout exists,
		// getIdentifier returns 0 and setContentView fails.
		int layoutId = getResources().getIdentifier("google_play_pay", "layout", this.getPackageName());
		setContentView(layoutId);
		 
		Intent intent = this.getIntent();

		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing key only leaves the field null.
		mGameorder = intent.getExtras().getString("gameorder");
		mPurchaseId = intent.getExtras().getString("purchaseId");
		mAmount = intent.getExtras().getString("amount");
		
		// Binds the billing service directly, apart from IabHelper; mServiceConn stores the binder
		// in mService, which only getAmount uses.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");

		serviceIntent.setPackage("com.android.vending");

		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE); 
		
		mHelper = new IabHelper(this, "");
		mHelper.enableDebugLogging(false);
		// The inventory query is chained inside the setup callback so it runs only after setup has
		// succeeded; a failed setup shows a toast and closes the activity through complain.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
				} else {
					if (mHelper != null) {
						
						try {
							Log.i("yongheng", "mHelper.startSetup");
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					} 
				}
			}
		});
	}
	/**
	 * Only checks subscription support and closes the activity with a toast when it is missing;
	 * when subscriptions are supported nothing further happens.
	 */
	public void onInfiniteGasButtonClicked(View arg0) {
		Log.i("yongheng", "onInfiniteGasButtonClicked");
		if (!mHelper.subscriptionsSupported()) {

			complain("Subscriptions not supported on your device yet. Sorry!");
			return;
		}
		
	}
	
	/**
	 * mHelper gets the first chance at every result, and only results it does not handle reach the
	 * default Activity handling; after onDestroy results are dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) return;
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {			
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	/**
	 * Reads the payload but accepts every purchase, returning true whatever its value.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		Log.i("yongheng", "verifyDeveloperPayload");
		p.getDeveloperPayload();
		return true;
	}
	
	/**
	 * On success, an owned purchase of mPurchaseId is handed on instead of being bought again;
	 * otherwise the purchase flow starts with mGameorder as developer payload, which consumeItem
	 * later sends to the server as app_order_id.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null) return;
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
			} else {
				Log.i("yongheng", "onQueryInventoryFinished");
				Purchase ownedPurchase = inventory.getPurchase(mPurchaseId);
				if (ownedPurchase != null && verifyDeveloperPayload(ownedPurchase)) {
					Log.i("yongheng", "1111 ownedPurchase != null ");	
					try {
						Log.i("yongheng", "111 mHelper.consumeAsync");
						mHelper.consumeAsync(ownedPurchase,
								mConsumeFinishedListener);
					} catch (IabAsyncInProgressException e) {
						e.printStackTrace();
					}
					// Sends the owned purchase's signature and data to the payment callback
					// server.
					consumeItem(inventory.getPurchase(mPurchaseId));
				} else {	
					Log.i("yongheng", "LedoGooglePlayPay.this.getAmount");// 启动支付流程			
					try {
						Log.i("yongheng", "mHelper.launchPurchaseFlow");
						mHelper.launchPurchaseFlow(LedoGooglePlayPay.this, mPurchaseId, RC_REQUEST,
								mPurchaseFinishedListener, mGameorder);
					} catch (IabAsyncInProgressException e) {
						e.printStackTrace();
					}						
				}
			}
		}
	};
	
	/**
	 * A failed purchase closes the activity without a toast; a successful one reaches consumeItem
	 * only when its SKU equals mPurchaseId, and for any other SKU nothing more happens here.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{		
			Log.i("yongheng", "onIabPurchaseFinished");
			if (mHelper == null) return;
			
			if (result.isFailure()) {
				Log.i("yongheng", "onIabPurchaseFinished 2 result=" + result.toString());
				finish();
				return;
			}
			
			if (!verifyDeveloperPayload(purchase)) {
				Log.i("yongheng", "onIabPurchaseFinished 3");
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}
			if (purchase.getSku().equals(mPurchaseId)) {
				Log.i("yongheng", "onIabPurchaseFinished 4");
				consumeItem(purchase);
			}
		}
	};
	
	/**
	 * Reached after consumeAsync, from the inventory path or from a server reply with success 1;
	 * the activity closes whether or not consumption succeeded, with a toast first on failure.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i("yongheng", "onConsumeFinished");
			if (mHelper == null) return;			
			if (!result.isSuccess()) {				
				complain("Error while consuming: " + result);
			}
			finish();
		}
	};
	
	/**
	 * dispose may throw IabAsyncInProgressException while an async operation is running; the
	 * exception is only logged and mHelper is still set to null afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			try {
				Log.i("yongheng", "onDestroy mHelper.dispose");
				mHelper.dispose();
			} catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		mHelper = null;
	}
	
	/**
	 * Shows a short toast and ends the activity, so every caller treats the error as the end of
	 * this purchase attempt.
	 */
	void complain(String message) {
		Log.i("yongheng","complain message=" + message);				
		Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
		finish();
	}
	
	private IInAppBillingService mService;

	/**
	 * mService is non-null only between connect and disconnect; getAmount dereferences it without
	 * a check, so it must not run before onServiceConnected.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // ignore orientation/keyboard changes
	    super.onConfigurationChanged(newConfig);
	    
	    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
	        
	    }
	    
	    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	
	    }
	}
	
	/**
	 * Builds a JSON body from the signature, the raw purchase JSON, mAmount and the developer
	 * payload, URL-encodes it, and posts it on the thread pool. The server reply decides the
	 * outcome: success 1 consumes the purchase, while any other value or a network interrupt
	 * closes the activity.
	 */
	private void consumeItem(Purchase purchase) {
		Log.i("yongheng", "consumeItem 111");
		String url_pay = GameApp.g_payCallbackURL;
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("datasignature", purchase.getSignature());
			jo.put("purchasedata", purchase.getOriginalJson());
			jo.put("amount", mAmount);
			jo.put("app_order_id", purchase.getDeveloperPayload());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String _postContent = null;
				
		try {
			// JSONObject.toString escapes slashes as \/, so a value "a/b" is written "a\/b"; the
			// replace turns it back into "a/b" before the whole string is URL-encoded as UTF-8.
			_postContent = URLEncoder.encode(jo.toString().replace("\\/", "/"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		AsyncHttpPostTask asyncTask = new AsyncHttpPostTask(url_pay, _postContent,new INetTaskListener() {
			@Override
			public String getResult(String result) {
				try{
					
					JSONObject jo1 = new JSONObject(result);
					int success = jo1.getInt("success");
					if (success == 1) {
						try {
							Log.i("yongheng", "AsyncHttpPostTask mHelper.consumeAsync");
							mHelper.consumeAsync(purchase, mConsumeFinishedListener);
						} catch (IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					}
					else {
						finish();
					}
					
				}catch(Exception e){
				}				
				return null;
			}
			@Override
			public void onNetInterrupt() {
				try{
					finish();
				}catch(Exception e){
				}
			}
		});
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Title and message are looked up by resource name; any failure, including a missing string,
	 * is swallowed and no dialog is shown.
	 */
	public void showProgressDialog() {
		try {
			String strDialogTitle = this
					.getResources()
					.getString(
							this.getResources()
									.getIdentifier("dialogValue_ShowProgress_Title",
											"string", this.getPackageName()));
			String strDialogMessage = this
					.getResources()
					.getString(
							this.getResources()
									.getIdentifier(
											"dialogValue_ShowProgress_Message",
											"string", this.getPackageName()));

			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setTitle(strDialogTitle);
			mProgressDialog.setMessage(strDialogMessage);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);

			mProgressDialog.show();
		} catch (Exception e) {
		}
	}

	public void closeDialog() {
		try {
			// If showProgressDialog never created a dialog, the NullPointerException is caught and
			// ignored.
			mProgressDialog.dismiss();
		} catch (Exception e) {
		}
	}
	
// 获取商品的实际价格信息	
	public void getAmount(final ReturnPriceAndCurrencyCode returnPriceAndCurrencyCode)
	{
		// Runs the blocking getSkuDetails call on a new thread and reports each returned price
		// through the callback on that same thread, not the UI thread. The price text passes
		// through GetAmount.getPrice, is parsed as a double, multiplied by 100 and truncated to
		// int: 12.5 becomes 1250.
		new Thread(new Runnable() {
			public void run() {

				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add(mPurchaseId);
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

				Bundle skuDetails;
				try {
					// Queries API version 3, type inapp, for the single product mPurchaseId.
					skuDetails = mService.getSkuDetails(3, getPackageName(),
							"inapp", querySkus);

					int response = skuDetails.getInt("RESPONSE_CODE");
					// Any response code other than OK skips the callback entirely, so the caller
					// receives nothing.
					if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
						Log.i("yongheng","1 getAmount response");
						ArrayList<String> responseList = skuDetails
								.getStringArrayList("DETAILS_LIST");

						// Each detail entry is handled on its own; a malformed entry or a
						// non-numeric price is logged and skipped while the loop continues.
						for (String thisResponse : responseList) {
							try {
								Log.i("yongheng","2 getAmount response");
								JSONObject object = new JSONObject(thisResponse);
								String price = object.getString("price");
								String currencyCode = object
										.getString("price_currency_code");

								Log.i("yongheng","2 getAmount response price=" + price);
								Log.i("yongheng","2 getAmount response currencyCode=" + currencyCode);
								
								price = GetAmount.getPrice(price);		
								Log.i("yongheng","2 getAmount response 2price=" + price);
								int totalFee = (int) (Double.valueOf(price) * 100);
								price = String.valueOf(totalFee);
								
								Log.i("yongheng","2 getAmount response 3price=" + price);
								returnPriceAndCurrencyCode.getPriceAndCurrencyCode(price, currencyCode);
								
							} catch (Exception e) {								
								Log.i("yongheng","3 getAmount response ");
								e.printStackTrace();
							}
						}
					} 

				} catch (RemoteException e) {					
					Log.i("yongheng","4 getAmount response ");
					e.printStackTrace();
				}
				Log.i("yongheng","5 getAmount response ");
			}
		}).start();
	}

}
