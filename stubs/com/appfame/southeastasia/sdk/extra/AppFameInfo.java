/*
 * Stand-in for the AppFame sign-in SDK (not on the reachable registries). It keeps one signed-in
 * user in memory, logs each call and answers on the main thread with the SDK's result codes.
 */
package com.appfame.southeastasia.sdk.extra;

import android.app.Activity;
import android.util.Log;

public class AppFameInfo
{
	public AppFameInfo(Activity activity)
	{
	}

	public void setAppId(int appId)
	{
		Log.i("AppFame", "appId " + appId);
	}

	public void setAppKey(String appKey)
	{
		Log.i("AppFame", "appKey " + appKey);
	}

	public void setFacebookId(String facebookId)
	{
		Log.i("AppFame", "facebookId " + facebookId);
	}

	public void setScreenOrientation(int orientation)
	{
		Log.i("AppFame", "screenOrientation " + orientation);
	}

	public void setLanguage(int language)
	{
		Log.i("AppFame", "language " + language);
	}
}
