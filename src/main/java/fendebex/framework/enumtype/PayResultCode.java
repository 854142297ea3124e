/*
 * Enumerates seven payment outcome codes that PayResultListener.onPayResult receives.
 */
package fendebex.framework.enumtype;

public enum PayResultCode
{
	kPaySuccess,
	kPayFail,
	kPayCancel,
	kPayOrderSuccess,
	kPayOrderFail,
	kPayAsynSmsSent,
	kPayRequestSubmitted
}
