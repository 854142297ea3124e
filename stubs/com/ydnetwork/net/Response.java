/*
 * Replacement for the repackaged Volley (com.ydnetwork.net) that the analytics SDK was built on:
 * hands every call on to Volley (com.mcxiaoke.volley:library).
 */
package com.ydnetwork.net;

public final class Response
{
	private Response()
	{
	}

	public interface Listener<T>
	{
		void onResponse(T response);
	}

	public interface ErrorListener
	{
		void onErrorResponse(VolleyError error);
	}
}
