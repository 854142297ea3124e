/*
 * Connects the host game's lifecycle to the AppFame and AppsFlyer SDKs for the "ydse" channel. The
 * constructor hands the user, payment and share plugins to FendeBexAgent. initSDK must run first:
 * it lets the superclass store the activity, then starts AppsFlyer tracking and initialises
 * AppFame, whose callback reports init success to the SDK action listener. Of the lifecycle hooks,
 * only the destroy handler does work; it shuts AppFame down.
 */
package sdkplugin.framework.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.appfame.southeastasia.sdk.AppFame;
import com.appfame.southeastasia.sdk.entity.AppFameData;
import com.appfame.southeastasia.sdk.extra.AppFameInfo;
import com.appfame.southeastasia.sdk.listener.OnProcessListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

import fendebex.framework.enumtype.AgentFuncType;
import fendebex.framework.enumtype.EnumSDKType;
import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.protocol.FendeBexAgent;
import fendebex.framework.protocol.OnlySDKIAP;
import fendebex.framework.protocol.FendeBexShare;
import fendebex.framework.protocol.FendeBexUser;

public final class PluginAgent extends FendeBexAgent
{
	// 继承OnlySDKAgent需要实现的
	@Override
	public String getSDKVersion()
	{
		return AppFame.getInstance().getVersion();
	}

	@Override
	public int getSDKType()
	{
		// Returns the ordinal of an EnumSDKType constant, so the number changes if constants are
		// added or reordered ahead of kSDKType_Nearme in that enum.
		return EnumSDKType.kSDKType_Nearme.ordinal();
	}

	public PluginAgent(FendeBexUser userSdk, OnlySDKIAP iapSdk, FendeBexShare shareSDK)
	{
		super(userSdk, iapSdk, shareSDK);

		_channelName = "ydse";
		// Stores this instance in the superclass's _agent field as soon as it is built.
		_agent = this;
	}

	@Override
	public void release()
	{
		super.release();
	}

	public void initSDK(String appName, String appID, String appKey, String appSecret, String privateKey, Activity act, boolean isLandScape, boolean isBgTransparent, HashMap<String, String> extraInfo)
	{
		super.initSDK(appName, appID, appKey, appSecret, privateKey, act, isLandScape, isBgTransparent, extraInfo);
		// Runs after super.initSDK because it reads _activity, which that call is expected to set;
		// reversing the order would read the field before it is set.
		AppsFlyerLib.getInstance().startTracking(_activity.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		// 初始化AppFame
		AppFameData.getInstance().setShowLog(true);
		final AppFameInfo appFameInfo = new AppFameInfo(_activity);
		appFameInfo.setAppId(0);
		appFameInfo.setAppKey("YOUR_APPFAME_APP_KEY");
		appFameInfo.setFacebookId("YOUR_FACEBOOK_APP_ID");
		appFameInfo.setScreenOrientation(3);
		appFameInfo.setLanguage(5);
		// AppFame reports back through finishProcess with a state code; only the two codes checked
		// below are acted on, and any other state is ignored.
		AppFame.getInstance().init(appFameInfo, new OnProcessListener() {

			@Override
			public void finishProcess(int state, Bundle data) {

				// Init success is forwarded only when an SDK action listener is set; without one,
				// a successful init leaves no trace beyond this log line.
				if (39 == state) {
					Log.e("CODE", state + "======");
					if (_lisenerSDKAct != null) {
						_lisenerSDKAct.onSDKActionResult(SDKActionResultCode.kSDKActionInitSuccess, "", null);
					}
				} else if (3 == state) {
					// Shows the SDK's error text from the "key_error_message" entry of the bundle
					// to the player.
					Toast.makeText(_activity, data.getString("key_error_message"), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 
	 * 设置场景语言
	 */
	public void setLanguage(HashMap<String, String> info)
	{
		super.setLanguage(info);
	}

	/**
	 * 
	 * 设置是否为调试模式
	 */
	public void setDebugMode(boolean bDebug)
	{
		super.setDebugMode(bDebug);
	}

	@Override
	public void onStartHandle(HashMap<String, String> extraInfo)
	{

	}

	@Override
	public void onRestart()
	{

	}

	@Override
	public void onResumeHandle(HashMap<String, String> extraInfo)
	{

	}

	@Override
	public void onPauseHandle(HashMap<String, String> extraInfo)
	{
	}

	@Override
	public void onStopBeforeSuperHandle(HashMap<String, String> extraInfo)
	{

	}

	@Override
	public void onStopHandle(HashMap<String, String> extraInfo)
	{

	}

	@Override
	public void onDestroyHandle(HashMap<String, String> extraInfo)
	{
		// Ends the AppFame session with the same activity given at init.
		AppFame.getInstance().finish(_activity);
	}

	@Override
	public void onActivityResultHandle(int requestCode, int resultCode, Intent data, HashMap<String, String> extraInfo)
	{

	}

	@Override
	public void onConfigurationChangedHandle(Configuration newConfig, HashMap<String, String> extraInfo)
	{

	}

	@Override
	public void onSaveInstanceStateHandle(Bundle outState, HashMap<String, String> extraInfo)
	{
	}

	@Override
	public void onNewIntentHandle(Intent intent)
	{
	}

	@Override
	public void onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults, HashMap<String, String> extraInfo)
	{

	}

	@Override
	public void onWindowFocusChangedHandle(boolean hasFocus, HashMap<String, String> extraInfo)
	{
	}

	@Override
	public boolean isSupportFunction(AgentFuncType funcType)
	{
		// Only the eight lifecycle hooks listed return true; any other function type falls to
		// default and returns false.
		boolean bSupport = false;
		switch (funcType)
		{
		case kAgentFuncTypeOnActivityResultHandle:
		case kAgentFuncTypeOnDestroyHandle:
		case kAgentFuncTypeOnNewIntentHandle:
		case kAgentFuncTypeOnPauseHandle:
		case kAgentFuncTypeOnRestartHandle:
		case kAgentFuncTypeOnResumeHandle:
		case kAgentFuncTypeOnStartHandle:
		case kAgentFuncTypeOnStopHandle:
			bSupport = true;
			break;
		default:
			break;
		}
		return bSupport;
	}
}
