/*
 * Replacement for the repackaged Volley (com.ydnetwork.net) that the analytics SDK was built on:
 * hands every call on to Volley (com.mcxiaoke.volley:library).
 */
package com.ydnetwork.net;

public class RequestQueue
{
	private final com.android.volley.RequestQueue mQueue;

	public RequestQueue(com.android.volley.RequestQueue queue)
	{
		mQueue = queue;
	}

	public <T> com.android.volley.Request<T> add(com.android.volley.Request<T> request)
	{
		return mQueue.add(request);
	}
}
