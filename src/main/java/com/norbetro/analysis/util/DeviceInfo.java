/*
 * Builds a report body as one JSON string: fixed device fields first, then a snapshot of every
 * SdkConfig value copied over them.
 */
package com.norbetro.analysis.util;

import android.content.Context;
import android.os.Build;

import com.norbetro.analysis.config.SdkConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a report body: the device, its id and every value SdkConfig holds, as one JSON object.
 */
public class DeviceInfo
{
	public static String idInfo = null;

	public static String getInfo(Context context)
	{
		JSONObject info = new JSONObject();
		try
		{
			info.put("packageName", context.getPackageName());
			// Before an id is set, the field is sent as an empty string rather than left out.
			info.put("deviceId", idInfo == null ? "" : idInfo);
			info.put("model", Build.MODEL);
			info.put("osVersion", Build.VERSION.RELEASE);
			info.put("time", System.currentTimeMillis());
			// Config keys are put after the fixed fields, so a key named like a fixed field,
			// "time" for example, replaces it; a null value removes the key instead of writing it.
			for (Map.Entry<String, String> entry : SdkConfig.getInstance().getValues().entrySet())
			{
				info.put(entry.getKey(), entry.getValue());
			}
		}
		catch (JSONException e)
		{
			// A failed put still leaves the fields added before it in the returned string.
			e.printStackTrace();
		}
		return info.toString();
	}
}
