package com.norbetro.analysis.config.api.url;

/**
 * Report addresses of the sandbox channel. The host is a placeholder; a run or test points these
 * at its own report server.
 */
public class SandboxUrls
{
	public static String	startUrl	= "https://sandbox.norbetro.invalid/start";
	public static String	loginUrl	= "https://sandbox.norbetro.invalid/login";
	public static String	regUrl		= "https://sandbox.norbetro.invalid/reg";
	public static String	costUrl		= "https://sandbox.norbetro.invalid/cost";
	public static String	missionUrl	= "https://sandbox.norbetro.invalid/mission";
}
