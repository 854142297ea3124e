/*
 * Callback that receives a ShareResultCode, a message string and a string-keyed info map.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.ShareResultCode;

public interface ShareResultListener
{
	void onShareResult(ShareResultCode code, String msg, HashMap<String, String> info);
}
