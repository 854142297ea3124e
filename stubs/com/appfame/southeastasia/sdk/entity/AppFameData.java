/*
 * Stand-in for the AppFame sign-in SDK (not on the reachable registries). It keeps one signed-in
 * user in memory, logs each call and answers on the main thread with the SDK's result codes.
 */
package com.appfame.southeastasia.sdk.entity;

import android.util.Log;

public class AppFameData
{
	private static final AppFameData s_instance = new AppFameData();

	public static AppFameData getInstance()
	{
		return s_instance;
	}

	public void setShowLog(boolean showLog)
	{
		Log.i("AppFame", "setShowLog " + showLog);
	}
}
