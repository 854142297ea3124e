/*
 * Replacement for the repackaged Volley (com.ydnetwork.net) that the analytics SDK was built on:
 * hands every call on to Volley (com.mcxiaoke.volley:library).
 */
package com.ydnetwork.net.toolbox;

import android.content.Context;

import com.ydnetwork.net.RequestQueue;

public final class Volley
{
	private Volley()
	{
	}

	public static RequestQueue newRequestQueue(Context context)
	{
		return new RequestQueue(com.android.volley.toolbox.Volley.newRequestQueue(context));
	}
}
