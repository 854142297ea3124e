package com.norbetro.analysis.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device id the reports carry: the Android id of this device and user.
 */
public class IdInfoReader
{
	private final Context context;

	private IdInfoReader(Context context)
	{
		this.context = context;
	}

	public static IdInfoReader create(Context context)
	{
		return new IdInfoReader(context);
	}

	public String read()
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
