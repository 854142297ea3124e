/*
 * Defines the base for in-app payment plugins: a shared set of key names for the pay info map, a
 * stored payment result listener, and the abstract payForProduct entry point each channel fills
 * in. Callers set the listener, fill a HashMap with values under the _paykey_ constants, then call
 * payForProduct; OnServerDealComplet is a no-op hook for the server-side step. The class only
 * holds the listener, so a subclass decides when and how to report a result through it.
 */
package fendebex.framework.protocol;

import java.util.HashMap;

import fendebex.framework.listener.PayResultListener;

public abstract class OnlySDKIAP extends FendeBexProtocol
{
	/**
	 * These constants are the only contract between callers and plugins for the pay map; a
	 * subclass reads values with the same keys, so renaming a value here changes what every plugin
	 * finds.
	 */
	public static final String _paykey_orderNo = "orderNo";
	public static final String _paykey_itemId = "itemId";
	public static final String _paykey_itemName = "itemName";
	public static final String _paykey_itemNum = "itemNum";
	public static final String _paykey_price = "price";
	public static final String _paykey_serviceID = "serviceID"; // 营运点编号
	public static final String _paykey_serviceName = "serviceName"; // 营运点名称
	public static final String _paykey_serverName = "serverName";
	public static final String _paykey_payType = "payType"; // 支付类型
	public static final String _paykey_factionName = "factionName";
	public static final String _paykey_roleName = "roleName";
	public static final String _paykey_roleID = "roleID"; // 角色ID
	public static final String _paykey_roleLevel = "roleLevel";
	public static final String _paykey_vipLevel = "vipLevel";
	public static final String _paykey_roleCreateTime = "roleCreateTime";
	public static final String _paykey_remainGoods = "remainGoods"; // 剩余货币
	public static final String _paykey_totalGoods = "totalGoods"; // 购买货币
	public static final String _paykey_rate = "rate";
	public static final String _paykey_userID = "userID"; // 用户ID
	public static final String _paykey_payTime = "payTime";
	public static final String _paykey_accessToken = "accessToken";
	public static final String _paykey_payCallbackURL = "payCallbackURL";
	public static final String _paykey_appName = "appName"; // 应用名称
	public static final String _paykey_itemKind = "itemKind"; // 商品类型
	public static final String _paykey_money = "money";
	public static final String _paykey_currencyName = "currencyName"; // 游戏币名称
	public static final String _paykey_wechatId = "wechatId"; // 微信支付Id
	public static final String _paykey_extraGoods = "extraGoods";
	public static final String _paykey_authToken = "authToken"; // 认证token
	public static final String _paykey_openID = "openID";

	@Override
	public String getPluginName()
	{
		return "IAPPlugin";
	}

	/**
	 * Stays null until setResultListener is called; subclasses must null-check it before reporting
	 * a payment outcome.
	 */
	protected PayResultListener	_listenerPayResult	= null;

	public void releaseData()
	{
	}

	/**
	 * 
	 * 设置支付结果监听接口
	 */
	public final void setResultListener(PayResultListener pListener)
	{
		this._listenerPayResult = pListener;
	}

	public final PayResultListener getPayResultListener()
	{
		return this._listenerPayResult;
	}

	/**
	 * 
	 * 发起支付流程
	 */
	public abstract void payForProduct(HashMap<String, String> info);

	/**
	 * 
	 * 服务器端支付流程已完成时由sdk调用
	 */
	public void OnServerDealComplet(HashMap<String, String> info)
	{
	}

	/**
	 * Plugin层是否支持该方法.
	 * 
	 * @return true为支持，false为不支持
	 */
	public boolean isSupportFunction()
	{
		// Defaults to reporting no payment support, so a subclass must override this to return
		// true before callers treat the plugin as able to pay.
		return false;
	}
}
