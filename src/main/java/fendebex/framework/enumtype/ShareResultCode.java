/*
 * Two-value outcome code that ShareResultListener.onShareResult receives with message and map.
 */
package fendebex.framework.enumtype;

public enum ShareResultCode
{
	kShareSuccess,
	kShareFail
}
