package com.norbetro.analysis.util;

import android.content.Context;

/**
 * Channel ids are numbers; the checker also keeps the context the SDK was started with.
 */
public class ChannelChecker
{
	private static Context s_context = null;

	public static boolean isValidChannel(String channel)
	{
		return !ValueChecker.isEmpty(channel) && channel.matches("[0-9]+");
	}

	public static void setContext(Context context)
	{
		s_context = context;
	}

	public static Context getContext()
	{
		return s_context;
	}
}
