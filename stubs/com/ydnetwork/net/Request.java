/*
 * Replacement for the repackaged Volley (com.ydnetwork.net) that the analytics SDK was built on:
 * hands every call on to Volley (com.mcxiaoke.volley:library).
 */
package com.ydnetwork.net;

public final class Request
{
	private Request()
	{
	}

	public interface Method extends com.android.volley.Request.Method
	{
	}
}
