/*
 * Stand-in for the AppsFlyer attribution SDK (ad attribution is not rebuilt): logs each call.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib
{
	private static final String			TAG			= "AppsFlyer";
	private static final AppsFlyerLib	s_instance	= new AppsFlyerLib();

	public static AppsFlyerLib getInstance()
	{
		return s_instance;
	}

	/**
	 * Only logs here, whereas AppsFlyer's SDK starts tracking and reports launches.
	 */
	public void startTracking(Application application, String devKey)
	{
		Log.i(TAG, "startTracking " + devKey);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues)
	{
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}

	public void setCustomerUserId(String userId)
	{
		Log.i(TAG, "setCustomerUserId " + userId);
	}
}
