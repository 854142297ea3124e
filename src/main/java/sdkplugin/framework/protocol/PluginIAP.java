/*
 * Runs a purchase for the "ydse" channel by turning the shared pay map into a call to the game's
 * own GameApp.Purchase. payForProduct reads the fields by the OnlySDKIAP key constants, logs them
 * when debug mode is on (masking the access token), replaces a missing order number and callback
 * URL with empty strings, and starts the purchase only when an item id is present. No pay result
 * listener is called in this class.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import com.appfame.southeastasia.sdk.AppFame;
import com.dorrolin.fantasy.game.GameApp;

import java.util.HashMap;

import fendebex.framework.protocol.OnlySDKIAP;

public final class PluginIAP extends OnlySDKIAP {

	public PluginIAP() {
		// The channel name also serves as the log tag for every debug line in payForProduct.
		_channelName = "ydse";
	}

	@Override
	public String getPluginVersion() {
		return AppFame.getInstance().getVersion();
	}

	@Override
	public void releaseData() {

		super.releaseData();
	}

	@Override
	public void payForProduct(HashMap<String, String> payInfo) {
		// A null map returns at once, with no log and no callback to any listener.
		if (payInfo != null) {
			String orderNo = payInfo.get(_paykey_orderNo);
			String str_itemId = payInfo.get(_paykey_itemId);
			String itemName = payInfo.get(_paykey_itemName);
			String str_itemNum = payInfo.get(_paykey_itemNum);
			String str_price = payInfo.get(_paykey_price);
			String str_serviceID = payInfo.get(_paykey_serviceID);
			String payType = payInfo.get(_paykey_payType);
			String roleName = payInfo.get(_paykey_roleName);
			String roleID = payInfo.get(_paykey_roleID);
			String rate = payInfo.get(_paykey_rate);
			String str_roleLevel = payInfo.get(_paykey_roleLevel);
			String userID = payInfo.get(_paykey_userID);
			String accessToken = payInfo.get(_paykey_accessToken);
			String payCallbackURL = payInfo.get(_paykey_payCallbackURL);
			String appName = payInfo.get(_paykey_appName);
			String money = payInfo.get(_paykey_money);
			String itemKind = "";
			try {
				itemKind = payInfo.get(_paykey_itemKind);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each field is logged as "name: null" when absent, so a debug log shows which keys
			// the caller left out.
			if (_isDebugMode) {
				Log.d(_channelName, "payForProduct");
				if (orderNo == null) {
					Log.d(_channelName, "orderNo: null");
				} else {
					Log.d(_channelName, "orderNo: " + orderNo);
				}

				if (str_itemId == null) {
					Log.d(_channelName, "itemId: null");
				} else {
					Log.d(_channelName, "itemId: " + str_itemId);
				}

				if (itemName == null) {
					Log.d(_channelName, "itemName: null");
				} else {
					Log.d(_channelName, "itemName: " + itemName);
				}

				if (str_itemNum == null) {
					Log.d(_channelName, "itemNum: null");
				} else {
					Log.d(_channelName, "itemNum: " + str_itemNum);
				}

				if (str_price == null) {
					Log.d(_channelName, "price: null");
				} else {
					Log.d(_channelName, "price: " + str_price);
				}

				if (str_serviceID == null) {
					Log.d(_channelName, "serviceID: null");
				} else {
					Log.d(_channelName, "serviceID: " + str_serviceID);
				}

				if (payType == null) {
					Log.d(_channelName, "payType: null");
				} else {
					Log.d(_channelName, "payType: " + payType);
				}

				if (roleName == null) {
					Log.d(_channelName, "roleName: null");
				} else {
					Log.d(_channelName, "roleName: " + roleName);
				}

				if (roleID == null) {
					Log.d(_channelName, "roleID: null");
				} else {
					Log.d(_channelName, "roleID: " + roleID);
				}

				if (rate == null) {
					Log.d(_channelName, "rate: null");
				} else {
					Log.d(_channelName, "rate: " + rate);
				}

				if (str_roleLevel == null) {
					Log.d(_channelName, "str_roleLevel: null");
				} else {
					Log.d(_channelName, "str_roleLevel: " + str_roleLevel);
				}

				if (userID == null) {
					Log.d(_channelName, "userID: null");
				} else {
					Log.d(_channelName, "userID: " + userID);
				}

				if (accessToken == null) {
					Log.d(_channelName, "accessToken: null");
				} else {
					// 不输出token内容
					Log.d(_channelName, "accessToken: ***");
				}

				if (payCallbackURL == null) {
					Log.d(_channelName, "payCallbackURL: null");
				} else {
					Log.d(_channelName, "payCallbackURL: " + payCallbackURL);
				}

				if (appName == null) {
					Log.d(_channelName, "appName: null");
				} else {
					Log.d(_channelName, "appName: " + appName);
				}

				if (itemKind == null) {
					Log.d(_channelName, "itemKind: null");
				} else {
					Log.d(_channelName, "itemKind: " + itemKind);
				}
			}
			// A missing order number is replaced with an empty string before it goes to Purchase.
			if (orderNo == null) {
				orderNo = "";
			}
			int roleLevel = 0;
			// Integer.valueOf throws NumberFormatException on a non-numeric level, such as "12a",
			// while null or "" leaves roleLevel at 0.
			if (str_roleLevel != null && !str_roleLevel.equals("")) {
				roleLevel = Integer.valueOf(str_roleLevel);
			}
			if (payCallbackURL == null) {
				payCallbackURL = "";
			}

			if (payCallbackURL.equals("")) {

			}

			float price = 0;
			// Divides by 100, so "600" gives 6.0; a non-numeric price throws NumberFormatException
			// and stops the purchase.
			if (str_price != null && !"".equals(str_price)) {
				price = Float.parseFloat(str_price) / 100;
				Log.e("yongheng", "str_price=" + str_price);
			}

			// Purchase receives the order number, item id, callback URL and the price string
			// exactly as given in the map; with a null or empty item id, only an error is logged.
			if (str_itemId != null && !"".equals(str_itemId)) {
				GameApp.getApp().Purchase(orderNo, str_itemId,payCallbackURL,str_price);
			} else {
				Log.e("pay", "no item id");
			}
		}
	}

	@Override
	public boolean isSupportFunction() {
		// Marks this plugin as able to pay, overriding the false default in OnlySDKIAP.
		return true;
	}
}
