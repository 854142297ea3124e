/*
 * Replacement for the repackaged Volley (com.ydnetwork.net) that the analytics SDK was built on:
 * hands every call on to Volley (com.mcxiaoke.volley:library).
 */
package com.ydnetwork.net;

public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy
{
	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier)
	{
		super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
	}
}
