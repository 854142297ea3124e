/*
 * Bridges the game's user-account interface to the AppFame login SDK and AppsFlyer event tracking.
 * Login first asks the SDK to check a saved token; if that path returns code 3, the SDK's login
 * center opens and its result arrives in loginProcess. Logout, account switching and the user
 * center each report results through their own OnProcessListener. These listeners write the shared
 * fields _isLogin, _strCurUserID and _strSessionID, and send outcomes to _lisenerUserAct when it
 * is set. The getters expose those fields only while _isLogin is true.
 */
package sdkplugin.framework.protocol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.appfame.southeastasia.sdk.AppFame;
import com.appfame.southeastasia.sdk.extra.AppFameUserInfo;
import com.appfame.southeastasia.sdk.listener.OnProcessListener;
import com.appsflyer.AppsFlyerLib;
import com.seltator.th.R;
import com.dorrolin.fantasy.game.GameApp;

import java.util.HashMap;
import java.util.Map;

import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.protocol.FendeBexUser;

public final class PluginUser extends FendeBexUser {

	final String TAG = "PluginUser";
	
	/**
	 * Seeds the user ID and name with fixed strings and sets the channel name, which
	 * submitExtendDataToSDK uses as its debug log tag; nothing in this class later changes
	 * _strCurUserName.
	 */
	public PluginUser()
	{
		_strCurUserID = "ydse用户";
		_strCurUserName = "ydse用户";
		_channelName = "ydse";
	}

	@Override
	public String getPluginVersion()
	{
		return AppFame.getInstance().getVersion();
	}
	
	@Override
	public void releaseData() {
		super.releaseData();
	}
	
	@Override
	public void login(HashMap<String, String> devInfo) {
		AppFame.getInstance().check_token(this._activity, new OnProcessListener() {
			
			@Override
			public void finishProcess(int code, Bundle bundle) {
				switch (code) {
				case 0:
					
					Log.e(TAG, "NorbeTroSDK ==== login finishProcess AppFameCode.LOGINSUCCESS");

					// State is cleared before the SDK is read, so a null user info or an empty
					// token leaves the user logged out and no result is sent to the listener.
					PluginUser.this._strSessionID = null;
					PluginUser.this._strCurUserID = null;
					PluginUser.this._isLogin = false;

					AppFameUserInfo userInfo = AppFame.getInstance().getUserInfo();
					if (userInfo != null)
					{
						PluginUser.this._strCurUserID = userInfo.getUserId();
						PluginUser.this._strSessionID = userInfo.getUserToken();
					}
					
					// Only a non-empty token marks the user as logged in; the user ID alone does
					// not.
					if (PluginUser.this._strSessionID != null &&
						!"".equals(PluginUser.this._strSessionID))
					{
						PluginUser.this._isLogin = true;

						if (PluginUser.this._lisenerUserAct != null)
						{
							PluginUser.this._lisenerUserAct.onUserActionResult(UserActionResultCode.kLoginSuccess,"",null);
						}
					}
					break;

				// Code 3 does not report a failure here; it opens the login center, whose result
				// goes to loginProcess.
				case 3:
					// 请重新登录...
					
					AppFame.getInstance().openLoginCenter(PluginUser.this._activity, true,PluginUser.this.loginProcess);
					break;
					
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Builds the dialog on _activity with a localized title and one button that only dismisses it,
	 * so _activity must be set first.
	 */
	public void showAlertMsg(String msg)
	{
		new AlertDialog.Builder(this._activity)
				.setTitle(this._activity.getResources().getString(R.string.appfame_title_error_dialog))
				.setMessage(msg)
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Receives login-center results; code 35 follows the same steps as code 0 in login.
	 */
	private OnProcessListener loginProcess = new OnProcessListener() {
		@Override
		public void finishProcess(int code, Bundle bundle) {
			switch (code) {
			case 35:
				
				Log.e(TAG, "NorbeTroSDK ==== login finishProcess AppFameCode.LOGINSUCCESS");
				
				PluginUser.this._strSessionID = null;
				PluginUser.this._strCurUserID = null;
				PluginUser.this._isLogin = false;

				AppFameUserInfo userInfo = AppFame.getInstance().getUserInfo();
				if (userInfo != null)
				{
					PluginUser.this._strCurUserID = userInfo.getUserId();
					PluginUser.this._strSessionID = userInfo.getUserToken();
				}
				
				if (PluginUser.this._strSessionID != null &&
					!"".equals(PluginUser.this._strSessionID))
				{
					PluginUser.this._isLogin = true;

					if (PluginUser.this._lisenerUserAct != null)
					{
						PluginUser.this._lisenerUserAct.onUserActionResult(UserActionResultCode.kLoginSuccess,"",null);
					}
				}
				break;

			// Unlike in login, code 3 here ends the attempt and reports kLoginFail.
			case 3:
				Log.e(TAG, "Login error...");
				PluginUser.this._isLogin = false;
				if (PluginUser.this._lisenerUserAct != null)
				{
					PluginUser.this._lisenerUserAct.onUserActionResult(UserActionResultCode.kLoginFail,"",null);
				}
				break;
				
			// Code 33 is only logged and changes no state.
			case 33:
				// 返回游戏...
				Log.e(TAG, "BACK TO GAME");
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	public void logout(HashMap<String, String> devInfo) {
		// The outcome, including code 2 for a user who is not logged in, is handled in
		// logoutProcess.
		AppFame.getInstance().loginOut(this._activity, logoutProcess);
	}

	@Override
	public void switchAccount(HashMap<String, String> devInfo) {
		// Switching accounts is a plain SDK logout, so the listener receives kLogoutSuccess and
		// the game must start login again itself.
		AppFame.getInstance().loginOut(this._activity, logoutProcess);
	}

	@Override
	public void showPauseScreen(HashMap<String, String> devInfo) {

	}

	@Override
	public void showExitScreen(HashMap<String, String> devInfo) {
		// The SDK is finished before the app, so the SDK's teardown runs while the activity still
		// exists.
		AppFame.getInstance().finish(this._activity);
		GameApp.getApp().finish();
	}

	@Override
	public boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent keyEvent,
			HashMap<String, String> devInfo) {
		// Returning false leaves back-key handling to the caller.
		return false;
	}

	@Override
	public String getSessionId() {
		// These three getters return an empty string instead of the stored value while _isLogin is
		// false.
		return this._isLogin ? this._strSessionID : "";
	}

	@Override
	public String getUserID() {
		return this._isLogin ? this._strCurUserID : "";
	}

	@Override
	public String getUserName() {
		return this._isLogin ? this._strCurUserName : "";
	}

	@Override
	public void submitExtendDataToSDK(HashMap<String, String> accountInfo) {
		if (this._isDebugMode)
		{
			Log.d(_channelName, "submitExtendDataToSDK");
		}
		Log.e(TAG, "NorbeTroSDK ==== submitExtendDataToSDK");
		// A null map or a missing gameFlowType key makes every branch below skip;
		// "loginGame".equals(null) is false.
		String gameFlowType = "";
		if (accountInfo != null)
		{
			gameFlowType = accountInfo.get("gameFlowType");
		}

		if("loginGame".equals(gameFlowType))
		{
			String zoneID = "";
			String zoneName = "";
			String roleID = "";
			String roleName = "";
			if(accountInfo.get("zoneID") != null && !"".equals(accountInfo.get("zoneID")))
				zoneID = accountInfo.get("zoneID");
			if(accountInfo.get("zoneName") != null && !"".equals(accountInfo.get("zoneName")))
				zoneName = accountInfo.get("zoneName");
			if(accountInfo.get("roleID") != null && !"".equals(accountInfo.get("roleID")))
				roleID = accountInfo.get("roleID");
			if(accountInfo.get("roleName") != null && !"".equals(accountInfo.get("roleName")))
				roleName = accountInfo.get("roleName");
			
			// The values are copied into final locals so the Runnable can capture them; a missing
			// or empty key stays "".
			final String s_zoneID = zoneID;		//服务器ID
			final String s_zoneName = zoneName;	//服务器名称
			final String s_roleID = roleID;		//角色ID
			final String s_roleName = roleName;	//角色名称
			
			// The SDK setters run on the UI thread, and their exceptions are caught there and
			// printed.
			this._activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try	{
						AppFame.getInstance().setServerInfo(s_zoneID, s_zoneName);
						AppFame.getInstance().setPlayerInfo(s_roleID, s_roleName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// This event is sent from the calling thread at once, so it may go out before the
			// Runnable above has set the server and player info.
			AppsFlyerLib.getInstance().trackEvent(
						_activity.getApplicationContext(), 
						"af_login", null);
		}
		else if("createRole".equals(gameFlowType))
		{
			// getUserID returns "" when not logged in, so a role created before login is tracked
			// with an empty customer ID.
			AppsFlyerLib.getInstance().setCustomerUserId(getUserID());
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_registration_method", "af_registration_method");
			AppsFlyerLib.getInstance().trackEvent(
					_activity.getApplicationContext(), 
					"af_complete_registration", eventValue);
		}
		else if("upgradeLevel".equals(gameFlowType))
		{
			// A roleLevel of "12" sends af_level 12 with af_score 0, and a missing or empty value
			// sends 0; a non-numeric value makes parseInt throw NumberFormatException out of this
			// method.
			int roleLevel = 0;
			if(accountInfo.get("roleLevel") != null && !"".equals(accountInfo.get("roleLevel")))
			{
				String str_roleLevel = accountInfo.get("roleLevel");
				roleLevel = Integer.parseInt(str_roleLevel);
			}
			
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_level", roleLevel);
			eventValue.put("af_score", 0);
			
			AppsFlyerLib.getInstance().trackEvent(
					_activity.getApplicationContext(), 
					"af_level_achieved", eventValue);
		}
	}

	@Override
	public void openSDKFloatWnd(HashMap<String, String> accountInfo) {
		if(!this._isOpenedFloatWnd)
		{
			// Only the flag is set; no SDK window is opened here.
			this._isOpenedFloatWnd = true;
		}
	}

	@Override
	public void enterPlatformCenter(HashMap<String, String> accountInfo) {
		AppFame.getInstance().showUserCenter(this._activity, true, userCenterProcess);
	}

	@Override
	public void enterPlatformForum(HashMap<String, String> accountInfo) {

	}

	@Override
	public void enterPlatformFeedback(HashMap<String, String> accountInfo) {

	}

	@Override
	public void enterService(HashMap<String, String> accountInfo) {

	}

	@Override
	public void doAntiAddictionQuery(HashMap<String, String> accountInfo) {

	}

	@Override
	public void doRealNameRegister(HashMap<String, String> accountInfo) {

	}

	@Override
	public void doGuestRegister(HashMap<String, String> accountInfo) {

	}

	@Override
	public boolean isSupportFunction(UserFunctionType functionType) {
		// Types listed here return true, and all others fall to default and return false.
		boolean bSupport = false;
		switch (functionType) {
		case kUserFuncTypeLogIn:
		case kUserFuncTypeFloatWnd:
		case kUserFuncTypeEnterService:
		case kUserFuncTypeEnterForum:
		case kUserFuncTypeFeedback:
        case kUserFuncTypeEnterPlatformCenter:
        case kUserFuncTypeShowExitScreen:
        	bSupport = true;
            break;
            
		default:
			break;
		}
		
		return bSupport;
	}
	
	/**
	 * Shared by logout and switchAccount; code 6 clears _isLogin but leaves the stored ID and
	 * session, which the getters then hide.
	 */
	private OnProcessListener logoutProcess = new OnProcessListener() {
		
		@Override
		public void finishProcess(int code, Bundle bundle) {
			switch (code) {
			case 6:
				PluginUser.this._isLogin = false;
				if (PluginUser.this._lisenerUserAct != null)
				{
					PluginUser.this._lisenerUserAct.onUserActionResult(UserActionResultCode.kLogoutSuccess,"",null);
				}
				break;
			case 2:
				// Code 2 only shows a localized alert and keeps the current login state.
				PluginUser.this.showAlertMsg(PluginUser.this._activity.getResources().getString(R.string.appfame_hint_has_not_login));
				break;
				
			case 33:
				// 返回游戏...
				Log.e(TAG, "BACK TO GAME");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives user-center results; code 6 here is handled the same way as a logout.
	 */
	private OnProcessListener userCenterProcess = new OnProcessListener() {
			
			@Override
			public void finishProcess(int code, Bundle bundle) {
				switch (code) {
				case 6:
					PluginUser.this._isLogin = false;
					if (PluginUser.this._lisenerUserAct != null)
					{
						PluginUser.this._lisenerUserAct.onUserActionResult(UserActionResultCode.kLogoutSuccess,"",null);
					}
					break;
					
				// The bind-failure codes 3, 37, 49 and 50 only show alerts and change no login
				// state.
				case 3:
					// 绑定失败...
					Log.e(TAG, "bind error...");
					PluginUser.this.showAlertMsg(PluginUser.this._activity.getResources().getString(R.string.appfame_bindfail_mess));
					break;

				case 37:
					Log.e(TAG, "has been bound...");
					PluginUser.this.showAlertMsg(PluginUser.this._activity.getResources().getString(R.string.appfame_text_has_been_bound));					
					break;
					
				case 49:
					PluginUser.this.showAlertMsg(PluginUser.this._activity.getResources().getString(R.string.appfame_text_bind_to_facebook));
					
					break;
				case 50:		
					PluginUser.this.showAlertMsg(PluginUser.this._activity.getResources().getString(R.string.appfame_tv_usercenter_bindedcontent_google));
					
					break;
									
				case 2:
					PluginUser.this.showAlertMsg(PluginUser.this._activity.getResources().getString(R.string.appfame_hint_has_not_login));
					break;
					
				case 33:
					// 返回游戏...
					Log.e(TAG, "BACK TO GAME");
					break;
					
				default:
					break;
				}
			}
		};

}
