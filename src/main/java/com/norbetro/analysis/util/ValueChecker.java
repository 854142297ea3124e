package com.norbetro.analysis.util;

public class ValueChecker
{
	public static boolean isEmpty(String value)
	{
		return value == null || value.trim().length() == 0;
	}

	public static boolean isEmpty(int value)
	{
		return value == 0;
	}

	public static boolean isEmpty(long value)
	{
		return value == 0;
	}

	/**
	 * A role job may be empty, but not longer than the other role fields (100 characters).
	 */
	public static boolean isJobInvalid(String job)
	{
		return job == null || job.length() > 100;
	}
}
