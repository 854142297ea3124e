package fendebex.framework.protocol;

import android.app.Activity;

/**
 * Base of the SDK plugins and the agent: channel name, debug flag and the game activity.
 */
public abstract class FendeBexProtocol
{
	protected String	_channelName	= "";
	protected boolean	_isDebugMode	= false;
	protected Activity	_activity		= null;

	public abstract String getPluginName();

	public abstract String getPluginVersion();

	public abstract void releaseData();
}
