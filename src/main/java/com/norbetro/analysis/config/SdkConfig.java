/*
 * Holds one process-wide map of string values that the typed setters write through a synchronized
 * set, and that getValues hands out as a copy. Values keep the order in which their key was first
 * set, so a report built from getValues lists them in that order. clearUserInfo drops only the
 * user and role keys, leaving the app, channel, action and mission values in place for the next
 * report.
 */
package com.norbetro.analysis.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's settings and the latest user, role, cost and mission values; DeviceInfo reports them
 * all under the names used here.
 */
public class SdkConfig
{
	private static final SdkConfig	s_instance		= new SdkConfig();
	/**
	 * These are the fifteen keys that clearUserInfo removes; a user key missing from this list
	 * survives a clear.
	 */
	private static final String[]	USER_KEYS		= { "accountId", "roleId", "roleName", "roleSex", "roleJob",
			"roleLevel", "serverId", "serverName", "vipExp", "vipLevel", "firstCurrency", "secondCurrency",
			"fightingPower", "loginStatus", "loginTime" };
	/**
	 * LinkedHashMap keeps first-insertion order; setting an existing key again changes its value
	 * but not its position.
	 */
	private final Map<String, String>	values			= new LinkedHashMap<String, String>();
	/**
	 * On by default, so Logger prints until setLogShow(false) is called.
	 */
	private boolean						logShow			= true;

	public static SdkConfig getInstance()
	{
		return s_instance;
	}

	public static void clearUserInfo()
	{
		for (String key : USER_KEYS)
		{
			s_instance.values.remove(key);
		}
	}

	public synchronized Map<String, String> getValues()
	{
		// Returns a copy, so callers can iterate it without holding the lock while setters keep
		// writing.
		return new LinkedHashMap<String, String>(values);
	}

	private synchronized void set(String key, String value)
	{
		// A null value is stored as a null entry; it does not remove the key.
		values.put(key, value);
	}

	private synchronized String get(String key)
	{
		return values.get(key);
	}

	public boolean isLogShow()
	{
		return logShow;
	}

	public void setLogShow(boolean logShow)
	{
		this.logShow = logShow;
	}

	/**
	 * Numbers are stored as decimal text so the map holds only strings; appId 7 becomes "7".
	 */
	public void setAppId(int appId)
	{
		set("appId", String.valueOf(appId));
	}

	public void setAppKey(String appKey)
	{
		set("appKey", appKey);
	}

	public void setChannel(String channel)
	{
		set("channel", channel);
	}

	public String getChannel()
	{
		return get("channel");
	}

	/**
	 * The channel as a number; 0 when it is not one.
	 */
	public int getChannelId()
	{
		try
		{
			// With no channel set, null is passed, and parseInt throws NumberFormatException for
			// null, for text like "12a" and for a number too large for int, so each of these gives
			// 0; "1001" gives 1001.
			return Integer.parseInt(getChannel());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void setActionId(String actionId)
	{
		set("actionId", actionId);
	}

	public void setActionIdDes(String actionIdDes)
	{
		set("actionIdDes", actionIdDes);
	}

	public void setItemNumber(String itemNumber)
	{
		set("itemNumber", itemNumber);
	}

	public void setChangeType(String changeType)
	{
		set("changeType", changeType);
	}

	public void setMissionId(String missionId)
	{
		set("missionId", missionId);
	}

	public void setMissionName(String missionName)
	{
		set("missionName", missionName);
	}

	public void setMissionStatus(String missionStatus)
	{
		set("missionStatus", missionStatus);
	}

	public void setMissionStar(String missionStar)
	{
		set("missionStar", missionStar);
	}

	public void setMissCostTime(String missCostTime)
	{
		set("missCostTime", missCostTime);
	}

	public void setLoginStatus(String loginStatus)
	{
		set("loginStatus", loginStatus);
	}

	public void setLoginTime(long loginTime)
	{
		set("loginTime", String.valueOf(loginTime));
	}

	public String getAccountId()
	{
		return get("accountId");
	}

	public void setAccountId(String accountId)
	{
		set("accountId", accountId);
	}

	public void setRoleId(String roleId)
	{
		set("roleId", roleId);
	}

	public void setRoleName(String roleName)
	{
		set("roleName", roleName);
	}

	public void setRoleSex(String roleSex)
	{
		set("roleSex", roleSex);
	}

	public void setRoleJob(String roleJob)
	{
		set("roleJob", roleJob);
	}

	public void setRoleLevel(String roleLevel)
	{
		set("roleLevel", roleLevel);
	}

	public void setServerId(String serverId)
	{
		set("serverId", serverId);
	}

	public void setServerName(String serverName)
	{
		set("serverName", serverName);
	}

	public void setVipExp(String vipExp)
	{
		set("vipExp", vipExp);
	}

	public void setVipLevel(String vipLevel)
	{
		set("vipLevel", vipLevel);
	}

	public void setFirstCurrency(String firstCurrency)
	{
		set("firstCurrency", firstCurrency);
	}

	public void setSecondCurrency(String secondCurrency)
	{
		set("secondCurrency", secondCurrency);
	}

	public void setFightingPower(String fightingPower)
	{
		set("fightingPower", fightingPower);
	}
}
