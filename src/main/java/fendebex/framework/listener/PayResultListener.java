/*
 * Callback that receives a PayResultCode, a message string and a string-keyed info map.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.PayResultCode;

public interface PayResultListener
{
	void onPayResult(PayResultCode code, String msg, HashMap<String, String> info);
}
