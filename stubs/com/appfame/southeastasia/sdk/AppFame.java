/*
 * Stand-in for the AppFame sign-in SDK (not on the reachable registries). It keeps one signed-in
 * user in memory, logs each call and answers on the main thread with the SDK's result codes.
 */
package com.appfame.southeastasia.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appfame.southeastasia.sdk.extra.AppFameInfo;
import com.appfame.southeastasia.sdk.extra.AppFameUserInfo;
import com.appfame.southeastasia.sdk.listener.OnProcessListener;

import java.util.UUID;

public class AppFame
{
	private static final String		TAG			= "AppFame";
	private static final AppFame	s_instance	= new AppFame();
	private AppFameUserInfo			mUser		= null;
	private int						mUserCount	= 0;

	public static AppFame getInstance()
	{
		return s_instance;
	}

	public String getVersion()
	{
		return "stand-in 1.0";
	}

	private void answer(final OnProcessListener listener, final int code)
	{
		Log.i(TAG, "answer " + code);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.finishProcess(code, new Bundle());
			}
		});
	}

	public void init(AppFameInfo info, OnProcessListener listener)
	{
		Log.i(TAG, "init");
		answer(listener, 39);
	}

	public void check_token(Activity activity, OnProcessListener listener)
	{
		answer(listener, mUser != null ? 0 : 3);
	}

	/**
	 * Signs a new user in (35); without a network the login fails (3), and with no activity the
	 * player is back in the game (33).
	 */
	public void openLoginCenter(Activity activity, boolean isLandscape, OnProcessListener listener)
	{
		if (activity == null || activity.isFinishing())
		{
			answer(listener, 33);
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
		{
			answer(listener, 3);
			return;
		}
		mUserCount++;
		mUser = new AppFameUserInfo("user" + mUserCount, UUID.randomUUID().toString());
		answer(listener, 35);
	}

	public AppFameUserInfo getUserInfo()
	{
		return mUser;
	}

	public void loginOut(Activity activity, OnProcessListener listener)
	{
		int code = mUser != null ? 6 : 2;
		mUser = null;
		answer(listener, code);
	}

	public void showUserCenter(Activity activity, boolean isLandscape, OnProcessListener listener)
	{
		answer(listener, mUser != null ? 33 : 2);
	}

	public void finish(Activity activity)
	{
		Log.i(TAG, "finish");
	}

	public void setServerInfo(String serverId, String serverName)
	{
		Log.i(TAG, "setServerInfo " + serverId + " " + serverName);
	}

	public void setPlayerInfo(String roleId, String roleName)
	{
		Log.i(TAG, "setPlayerInfo " + roleId + " " + roleName);
	}

	public void setAppFameLanguage(int language, Context context)
	{
		Log.i(TAG, "setAppFameLanguage " + language);
	}
}
