/*
 * Abstract user plugin that holds login state: current user id, name, session id, and login and
 * float-window flags. It also holds the listener that receives UserActionResultCode results.
 * Subclasses implement the account calls, such as login, logout, account switch, exit and pause
 * screens, platform pages, anti-addiction query, and real-name and guest registration. Each
 * subclass also reports its support per UserFunctionType. FendeBexAgent writes _activity and
 * _isDebugMode into this plugin directly from initSDK and setDebugMode.
 */
package fendebex.framework.protocol;

import android.view.KeyEvent;

import java.util.HashMap;

import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.listener.UserActionListener;

/**
 * Base for user plugins: login state and the account calls the game makes.
 */
public abstract class FendeBexUser extends FendeBexProtocol
{
	/**
	 * These start null, and _isLogin starts false; nothing in this class sets them, so subclasses
	 * own their updates.
	 */
	protected String				_strCurUserID		= null;
	protected String				_strCurUserName		= null;
	protected String				_strSessionID		= null;
	protected boolean				_isLogin			= false;
	protected boolean				_isOpenedFloatWnd	= false;
	protected UserActionListener	_lisenerUserAct		= null;

	public String getPluginName()
	{
		return "UserPlugin";
	}

	public void releaseData()
	{
	}

	/**
	 * Marked final, so every subclass stores the listener in the same field and none can override
	 * how it is kept.
	 */
	public final void setActionListener(UserActionListener pListener)
	{
		this._lisenerUserAct = pListener;
	}

	public abstract void login(HashMap<String, String> devInfo);

	public abstract void logout(HashMap<String, String> devInfo);

	public abstract void switchAccount(HashMap<String, String> devInfo);

	public abstract void showPauseScreen(HashMap<String, String> devInfo);

	public abstract void showExitScreen(HashMap<String, String> devInfo);

	/**
	 * Takes the raw key event and returns a boolean.
	 */
	public abstract boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent keyEvent, HashMap<String, String> devInfo);

	public abstract String getSessionId();

	public abstract String getUserID();

	public abstract String getUserName();

	public abstract void submitExtendDataToSDK(HashMap<String, String> accountInfo);

	public abstract void openSDKFloatWnd(HashMap<String, String> accountInfo);

	public abstract void enterPlatformCenter(HashMap<String, String> accountInfo);

	public abstract void enterPlatformForum(HashMap<String, String> accountInfo);

	public abstract void enterPlatformFeedback(HashMap<String, String> accountInfo);

	public abstract void enterService(HashMap<String, String> accountInfo);

	public abstract void doAntiAddictionQuery(HashMap<String, String> accountInfo);

	public abstract void doRealNameRegister(HashMap<String, String> accountInfo);

	public abstract void doGuestRegister(HashMap<String, String> accountInfo);

	public abstract boolean isSupportFunction(UserFunctionType functionType);
}
