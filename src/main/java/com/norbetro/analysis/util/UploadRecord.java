package com.norbetro.analysis.util;

/**
 * One report kept in LocalDatabase for the resend loop.
 */
public class UploadRecord
{
	private final String	url;
	private final String	body;
	private final String	label;

	public UploadRecord(String url, String body, String label)
	{
		this.url = url;
		this.body = body;
		this.label = label;
	}

	public String getUrl()
	{
		return url;
	}

	public String getBody()
	{
		return body;
	}

	public String getLabel()
	{
		return label;
	}
}
