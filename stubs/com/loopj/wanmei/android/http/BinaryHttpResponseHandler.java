/*
 * Replacement for the forked async-http client (com.loopj.wanmei.android.http): hands every call
 * on to android-async-http (com.loopj.android:android-async-http).
 */
package com.loopj.wanmei.android.http;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Saves the response body as dir/fileName; the file name is the key of both results.
 */
public abstract class BinaryHttpResponseHandler
{
	private final String	mKey;
	private final File		mFile;

	public BinaryHttpResponseHandler(String fileName, String dir)
	{
		mKey = fileName;
		mFile = new File(dir, fileName);
	}

	public void onSuccess(int statusCode, String key)
	{
	}

	public void onFailure(Throwable error, String key)
	{
	}

	FileAsyncHttpResponseHandler toFileHandler()
	{
		return new FileAsyncHttpResponseHandler(mFile)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file)
			{
				BinaryHttpResponseHandler.this.onSuccess(statusCode, mKey);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file)
			{
				BinaryHttpResponseHandler.this.onFailure(throwable, mKey);
			}
		};
	}
}
