/*
 * Enumerates four codes that SDKActionListener.onSDKActionResult receives as its first argument.
 */
package fendebex.framework.enumtype;

public enum SDKActionResultCode
{
	kSDKActionInitSuccess,
	kSDKActionInitFail,
	kSDKActionInitResultForceClose,
	kSDKActionDoPushGameLogOut
}
