/*
 * Abstract agent that holds one user, IAP and share plugin and copies shared state into all three.
 * initSDK copies the activity into itself and each plugin. setDebugMode copies the debug flag the
 * same way. release calls releaseData on the three plugins before its own. Subclasses supply the
 * SDK version and type, a support check per AgentFuncType, and a hook for each activity lifecycle
 * event. Most hooks take an extra-info map.
 */
package fendebex.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import fendebex.framework.enumtype.AgentFuncType;
import fendebex.framework.listener.SDKActionListener;

/**
 * Base of the channel agent: owns the user, IAP and share plugins and hands them the activity and
 * debug flag. Subclasses implement the SDK info and the activity lifecycle hooks.
 */
public abstract class FendeBexAgent extends FendeBexProtocol
{
	/**
	 * Static, so one slot is shared by every agent instance rather than held per object.
	 */
	protected static FendeBexAgent	_agent			= null;
	protected SDKActionListener		_lisenerSDKAct	= null;
	private FendeBexUser			_userPlugin;
	private OnlySDKIAP				_iapPlugin;
	private FendeBexShare			_sharePlugin;

	/**
	 * None of the three plugins may be null: initSDK, setDebugMode and release dereference each of
	 * them without a check.
	 */
	public FendeBexAgent(FendeBexUser userSdk, OnlySDKIAP iapSdk, FendeBexShare shareSDK)
	{
		_userPlugin = userSdk;
		_iapPlugin = iapSdk;
		_sharePlugin = shareSDK;
	}

	public String getPluginName()
	{
		return "AgentPlugin";
	}

	public String getPluginVersion()
	{
		// The plugin version is whatever the subclass reports from getSDKVersion.
		return getSDKVersion();
	}

	public void releaseData()
	{
	}

	public final FendeBexUser getUserPlugin()
	{
		return _userPlugin;
	}

	public final OnlySDKIAP getIAPPlugin()
	{
		return _iapPlugin;
	}

	public final FendeBexShare getSharePlugin()
	{
		return _sharePlugin;
	}

	public final void setActionListener(SDKActionListener pListener)
	{
		this._lisenerSDKAct = pListener;
	}

	/**
	 * This base version only stores act, in the agent and in each plugin; it ignores the other
	 * arguments. Call it before the plugins need _activity.
	 */
	public void initSDK(String appName, String appID, String appKey, String appSecret, String privateKey, Activity act, boolean isLandScape, boolean isBgTransparent, HashMap<String, String> extraInfo)
	{
		_activity = act;
		_userPlugin._activity = act;
		_iapPlugin._activity = act;
		_sharePlugin._activity = act;
	}

	public void setLanguage(HashMap<String, String> info)
	{
	}

	/**
	 * Writes the flag into the agent and all three plugins, so they agree until the next call.
	 */
	public void setDebugMode(boolean bDebug)
	{
		_isDebugMode = bDebug;
		_userPlugin._isDebugMode = bDebug;
		_iapPlugin._isDebugMode = bDebug;
		_sharePlugin._isDebugMode = bDebug;
	}

	/**
	 * The plugins release first and the agent's own releaseData runs last. In this class that is
	 * an empty method unless a subclass overrides it.
	 */
	public void release()
	{
		_userPlugin.releaseData();
		_iapPlugin.releaseData();
		_sharePlugin.releaseData();
		releaseData();
	}

	public abstract String getSDKVersion();

	public abstract int getSDKType();

	public abstract void onStartHandle(HashMap<String, String> extraInfo);

	public abstract void onRestart();

	public abstract void onResumeHandle(HashMap<String, String> extraInfo);

	public abstract void onPauseHandle(HashMap<String, String> extraInfo);

	public abstract void onStopBeforeSuperHandle(HashMap<String, String> extraInfo);

	public abstract void onStopHandle(HashMap<String, String> extraInfo);

	public abstract void onDestroyHandle(HashMap<String, String> extraInfo);

	public abstract void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> extraInfo);

	public abstract void onConfigurationChangedHandle(Configuration newConfig, HashMap<String, String> extraInfo);

	public abstract void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> extraInfo);

	public abstract void onNewIntentHandle(Intent intent);

	public abstract void onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults, HashMap<String, String> extraInfo);

	public abstract void onWindowFocusChangedHandle(boolean hasFocus, HashMap<String, String> extraInfo);

	public abstract boolean isSupportFunction(AgentFuncType funcType);
}
