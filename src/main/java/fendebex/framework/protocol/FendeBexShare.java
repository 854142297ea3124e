/*
 * Defines the base for share plugins: fixed key names for the share info map, a stored result
 * listener, and an abstract share entry point that each channel fills in. Callers set the
 * listener, then call share with a ShareType and a map keyed by these constants.
 */
package fendebex.framework.protocol;

import java.util.HashMap;

import fendebex.framework.enumtype.ShareType;
import fendebex.framework.listener.ShareResultListener;

public abstract class FendeBexShare extends FendeBexProtocol {
	public static final String	_sharekey_title		= "title";
	public static final String	_sharekey_subTitle	= "subTitle";
	public static final String	_sharekey_content	= "content";
	public static final String	_sharekey_link		= "link";
	public static final String	_sharekey_picUrl	= "picUrl";

	public String getPluginName() {
		return "SharePlugin";
	}

	/**
	 * Starts null and stays null until setResultListener is called, so a subclass must check it
	 * before reporting a share result.
	 */
	protected ShareResultListener _listenerShareResult = null;

	public void releaseData() {
	}

	/**
	 * 
	 * 设置分享结果监听接口
	 */
	public final void setResultListener(ShareResultListener pListener) {
		this._listenerShareResult = pListener;
	}

	public final ShareResultListener getShareResultListener() {
		return this._listenerShareResult;
	}

	/**
	 * 
	 * 发起分享流程
	 */
	public abstract void share(ShareType shareType, HashMap<String, String> info);

	/**
	 * Plugin层是否支持该方法.
	 * 
	 * @return true为支持，false为不支持
	 */
	public boolean isSupportFunction(ShareType shareType) {
		// Reports every ShareType as supported unless a subclass overrides this check.
		return true;
	}
}
