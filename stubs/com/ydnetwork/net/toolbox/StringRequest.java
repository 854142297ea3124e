/*
 * Replacement for the repackaged Volley (com.ydnetwork.net) that the analytics SDK was built on:
 * hands every call on to Volley (com.mcxiaoke.volley:library).
 */
package com.ydnetwork.net.toolbox;

import com.ydnetwork.net.Response;
import com.ydnetwork.net.VolleyError;

public class StringRequest extends com.android.volley.toolbox.StringRequest
{
	public StringRequest(int method, String url, final Response.Listener<String> listener,
			final Response.ErrorListener errorListener)
	{
		super(method, url, new com.android.volley.Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				listener.onResponse(response);
			}
		}, new com.android.volley.Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error)
			{
				errorListener.onErrorResponse(new VolleyError(error));
			}
		});
	}
}
