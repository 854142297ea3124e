/*
 * Declares a one-value enum of SDK kinds with no fields or methods.
 */
package fendebex.framework.enumtype;

public enum EnumSDKType
{
	kSDKType_Nearme
}
