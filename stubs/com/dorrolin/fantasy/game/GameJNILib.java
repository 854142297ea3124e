/*
 * Stand-in for the native game engine (its .so is not rebuilt): each call the project makes is
 * logged under the tag "GameJNILib". loadLib marks JNI ready and reports the launch, as the engine
 * does once it has started.
 */
package com.dorrolin.fantasy.game;

import android.util.Log;

public class GameJNILib
{
	public static final String TAG = "GameJNILib";

	private static void call(String what)
	{
		Log.i(TAG, what);
	}

	public static void loadLib()
	{
		call("loadLib");
		GameApp.s_GameJniInited = true;
		GameApp.getApp().onGameLaunched();
	}

	public static void onSurfaceChanged(int width, int height)
	{
		call("onSurfaceChanged " + width + "x" + height);
	}

	public static void onDrawFrame()
	{
	}

	public static void onResume()
	{
		call("onResume");
	}

	public static void onPause()
	{
		call("onPause");
	}

	public static void onBatteryPowerChange(int level)
	{
		call("onBatteryPowerChange " + level);
	}

	public static void onEditTextResult(String text)
	{
		call("onEditTextResult " + text);
	}

	public static void onPictureResult(String path)
	{
		call("onPictureResult " + path);
	}

	public static void onLogined(int code)
	{
		call("onLogined " + code);
	}

	public static void onLogout()
	{
		call("onLogout");
	}

	public static void onBuyFinished(int code)
	{
		call("onBuyFinished " + code);
	}

	public static void onShareResult(boolean success, String json)
	{
		call("onShareResult " + success + " " + json);
	}

	public static void onServerChanged(String json)
	{
		call("onServerChanged " + json);
	}

	public static void onServerChecked(String json)
	{
		call("onServerChecked " + json);
	}

	public static void OnQiniuUploadResult(String key, boolean ok)
	{
		call("OnQiniuUploadResult " + key + " " + ok);
	}

	public static void OnQiniuDownloadSeccess(String key, int statusCode)
	{
		call("OnQiniuDownloadSeccess " + key + " " + statusCode);
	}

	public static void OnQiniuDownloadFail(String key, int error)
	{
		call("OnQiniuDownloadFail " + key + " " + error);
	}
}
