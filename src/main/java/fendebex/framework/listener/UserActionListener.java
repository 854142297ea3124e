/*
 * Callback for user action results; FendeBexUser.setActionListener stores one in _lisenerUserAct.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.UserActionResultCode;

public interface UserActionListener
{
	void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> info);
}
