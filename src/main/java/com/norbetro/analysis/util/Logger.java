/*
 * Wraps android.util.Log at info, warn and debug levels, reading SdkConfig's flag on every call,
 * so setLogShow takes effect from the next message on.
 */
package com.norbetro.analysis.util;

import android.util.Log;

import com.norbetro.analysis.config.SdkConfig;

/**
 * Logs only while SdkConfig's log flag is on.
 */
public class Logger
{
	public static void info(String tag, String msg)
	{
		if (SdkConfig.getInstance().isLogShow())
		{
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg)
	{
		if (SdkConfig.getInstance().isLogShow())
		{
			Log.w(tag, msg);
		}
	}

	public static void debug(String tag, String msg)
	{
		if (SdkConfig.getInstance().isLogShow())
		{
			Log.d(tag, msg);
		}
	}
}
