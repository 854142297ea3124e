/*
 * Callback for SDK action results; FendeBexAgent.setActionListener stores one in _lisenerSDKAct.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.SDKActionResultCode;

public interface SDKActionListener
{
	void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> info);
}
