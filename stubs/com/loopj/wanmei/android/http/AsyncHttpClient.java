/*
 * Replacement for the forked async-http client (com.loopj.wanmei.android.http): hands every call
 * on to android-async-http (com.loopj.android:android-async-http).
 */
package com.loopj.wanmei.android.http;

import java.util.concurrent.ExecutorService;

public class AsyncHttpClient
{
	private final com.loopj.android.http.AsyncHttpClient mClient = new com.loopj.android.http.AsyncHttpClient();

	public void addHeader(String header, String value)
	{
		mClient.addHeader(header, value);
	}

	public void setThreadPool(ExecutorService threadPool)
	{
		mClient.setThreadPool(threadPool);
	}

	/**
	 * In milliseconds, for connecting and for each read.
	 */
	public void setTimeout(int timeout)
	{
		mClient.setTimeout(timeout);
	}

	public void get(String url, BinaryHttpResponseHandler responseHandler)
	{
		mClient.get(url, responseHandler.toFileHandler());
	}
}
