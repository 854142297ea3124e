/*
 * Stand-in for the AppFame sign-in SDK (not on the reachable registries). It keeps one signed-in
 * user in memory, logs each call and answers on the main thread with the SDK's result codes.
 */
package com.appfame.southeastasia.sdk.extra;

public class AppFameUserInfo
{
	private final String	userId;
	private final String	userToken;

	public AppFameUserInfo(String userId, String userToken)
	{
		this.userId = userId;
		this.userToken = userToken;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUserToken()
	{
		return userToken;
	}
}
