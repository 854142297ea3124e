package fendebex.framework.enumtype;

/**
 * Enumerates fifteen outcome codes that UserActionListener.onUserActionResult receives; ordinals
 * follow declaration order, so inserting a constant shifts every later one.
 */
public enum UserActionResultCode
{
	kLoginSuccess,
	kLoginGuestSuccess,
	kLoginNetworkError,
	kLoginFail,
	kLoginCancel,
	kLoginNoNeed,
	kLogoutSuccess,
	kMSDKLoginFailShowSelectQQOrWX,
	kLogoutFail,
	kExitGame,
	kRealNameRegister,
	kAccountSwitchSuccess,
	kAccountSwitchFail,
	kSelectServer,
	kCheckServer
}
