/*
 * Replacement for the repackaged Volley (com.ydnetwork.net) that the analytics SDK was built on:
 * hands every call on to Volley (com.mcxiaoke.volley:library).
 */
package com.ydnetwork.net;

public class VolleyError extends com.android.volley.VolleyError
{
	public VolleyError(Throwable cause)
	{
		super(cause);
	}
}
