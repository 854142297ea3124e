package com.norbetro.analysis.config.api.url;

/**
 * Report addresses of the production channel. The host is a placeholder; a run or test points these
 * at its own report server.
 */
public class ProductionUrls
{
	public static String	startUrl	= "https://sdk.norbetro.invalid/start";
	public static String	loginUrl	= "https://sdk.norbetro.invalid/login";
	public static String	regUrl		= "https://sdk.norbetro.invalid/reg";
	public static String	costUrl		= "https://sdk.norbetro.invalid/cost";
	public static String	missionUrl	= "https://sdk.norbetro.invalid/mission";
}
