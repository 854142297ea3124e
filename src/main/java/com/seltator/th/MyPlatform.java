/*
 * Connects the game to the agent SDK by supplying static listeners for SDK init, user/login,
 * payment and share results, and translating each result code into calls on JniProxy, Lua global
 * functions, dialogs or process exit. SetSDKRelatedListener must run after m_agentSDK exists,
 * since it registers all four listeners and no callback arrives before that. Login and logout
 * handling share the inherited flags s_isLogoutByGame and s_isInSDKRun, which most user-action
 * results reset to false. Payment and share results are not handled on the calling thread but
 * queued onto GameApp.mView. parseHashMapToJson turns SDK info maps into the JSON strings passed
 * to native code.
 */
package com.seltator.th;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.dorrolin.fantasy.game.Cocos2dxLuaJavaBridge;
import com.dorrolin.fantasy.game.FlurryManager;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.SystemUIUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import fendebex.framework.enumtype.PayResultCode;
import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.enumtype.ShareResultCode;
import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.listener.PayResultListener;
import fendebex.framework.listener.SDKActionListener;
import fendebex.framework.listener.ShareResultListener;
import fendebex.framework.listener.UserActionListener;

public class MyPlatform extends ChannelPlatformInterfaceImpl {

    /**
     * Click handler for dialogs that only inform the player; it takes no action of its own.
     */
    public static DialogInterface.OnClickListener listenerJustForTip = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
        }
    };

    /**
     * Click handler that ends the game; used for both buttons of the init-failure dialog, so
     * either choice exits.
     */
    public static DialogInterface.OnClickListener listenerExitGame = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // Native resources are released before the activity finishes and the process is
            // killed, so nothing native runs after teardown.
            JniProxy.release();
            GameApp.getApp().finish();
            System.exit(0);
        }
    };

    /**
     * Receives SDK lifecycle results; init success may start the game, init failure or forced
     * close ends it, and a pushed logout returns the game to the logged-out state.
     */
    protected static SDKActionListener m_sdkActionCallback = new SDKActionListener()
	{		
		public void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> Info) {
			switch (code) {
            case kSDKActionInitSuccess:
            {
                Log.d(TAG, "init sdk success");
                // The floating window is opened only when the user plugin reports support for it,
                // and only if the SDK object exists.
                if(null != m_agentSDK && m_agentSDK.getUserPlugin().isSupportFunction(UserFunctionType.kUserFuncTypeFloatWnd))
                {
                	m_agentSDK.getUserPlugin().openSDKFloatWnd(null);
                }

                if(GameApp.getApp() != null)
                {
                    // Marks SDK init as done; the game starts here only if its other start
                    // conditions are already met, otherwise it is started elsewhere.
                    GameApp.getApp().setInitSDKSucceedFlag(true);

                    if (GameApp.getApp().isMeetStartGameCondition())
                    {
                        GameApp.getApp().onStartGame();
                    }
                }
            }
                break;
            case kSDKActionInitFail:
            {
                Log.d(TAG, "init sdk failed");
                // Both buttons use listenerExitGame, so an init failure always leads to exit.
                SystemUIUtil.showDialog("初始化失败", "初始化失败, 请检查网络后重试", "确定", listenerExitGame, "", listenerExitGame, false);
            }
                break;
            case kSDKActionInitResultForceClose:
            {
                Log.d(TAG, "init result force game close");
                JniProxy.release();
                GameApp.getApp().finish();
                System.exit(0);
            }
			case kSDKActionDoPushGameLogOut:
				{
					Log.d(TAG, "kSDKActionDoPushGameLogOut");
					// Logout is reported first, then onLogined(3), the same pair used for
					// SDK-driven logouts in the user listener.
					JniProxy.onLogout();
					JniProxy.onLogined(3);
				}
				break;
            default:
                break;
            }
		}
	};
	
	/**
	 * Maps login, logout, account and server results to native calls; onLogined receives 0 for
	 * normal login, 1 for guest login, 2 for failure or cancel, and 3 after a logout.
	 */
	protected static UserActionListener m_userActionCallback = new UserActionListener()
	{
		public void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> info) {
            // Read once per callback; the "jhad" and "msdk" checks below depend on it.
            String strPlatSuffix = JniProxy.getPlatformID();
			switch (code) {
            case kLoginSuccess:
                FlurryManager.LogEvent("Platform_login_success_"+TAG);
                s_isLogoutByGame = false;				//sdk回调后调回false
                s_isInSDKRun = false;
                JniProxy.onLogined(0);
                break;
            case kLoginGuestSuccess:
                FlurryManager.LogEvent("Platform_login_guest_success_"+TAG);
                s_isLogoutByGame = false;				//sdk回调后调回false
                s_isInSDKRun = false;
                JniProxy.onLogined(1);
                break;
            // No break here: a network error continues into kLoginFail, so it is reported as
            // onLogined(2) with the failure event and toast.
            case kLoginNetworkError:
                s_isLogoutByGame = false;				//sdk回调后调回false
                s_isInSDKRun = false;
            case kLoginFail:
                FlurryManager.LogEvent("Platform_login_fail_"+TAG);
                s_isLogoutByGame = false;				//sdk回调后调回false
                s_isInSDKRun = false;
                JniProxy.onLogined(2);
                // On platform "jhad" the failure toast is suppressed; the native side still
                // receives onLogined(2).
                if (!strPlatSuffix.equals("jhad"))
                {
                    Toast toast = Toast.makeText(gameActivity, "登录失败", Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case kLoginCancel:
                s_isLogoutByGame = false;				//sdk回调后调回false
                s_isInSDKRun = false;
                JniProxy.onLogined(2);
                break;
            case kLoginNoNeed:
                // Only the in-SDK flag is cleared here; s_isLogoutByGame keeps its value.
                s_isInSDKRun = false;
                break;
            case kLogoutSuccess:
            {
                Log.d(TAG, "log out success");
                s_isInSDKRun = false;
                // When the game did not request this logout, the native notification is delayed
                // 500 ms on a background thread and then posted to the UI thread, so the sleep
                // never blocks the UI; a game-requested logout is reported at once.
                if ( (!s_isLogoutByGame))
                {
                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                TimeUnit.MILLISECONDS.sleep(500);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            gameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    JniProxy.onLogout();
                                    JniProxy.onLogined(3);
                                }
                            });
                        }
                    }.start();
                }
                else
                {
                    JniProxy.onLogout();
                    JniProxy.onLogined(3);
                }
                // Cleared after either branch; the delayed runnable does not read the flag, so
                // resetting it before it fires is harmless.
                s_isLogoutByGame = false;				//sdk回调后调回false
            }
                break;
            case kMSDKLoginFailShowSelectQQOrWX:        // MSDK登入失败时回到选择登入页面
                // Handled only on platform "msdk"; elsewhere this code is ignored. It follows the
                // same delayed or immediate logout path as kLogoutSuccess.
                if (strPlatSuffix.equals("msdk")) {
                    s_isInSDKRun = false;
                    if ( (!s_isLogoutByGame)) {
                        new Thread() {
                            public void run() {
                                try {
                                    TimeUnit.MILLISECONDS.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                gameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JniProxy.onLogout();
                                        JniProxy.onLogined(3);
                                    }
                                });
                            }
                        }.start();
                    }
                    else {
                        JniProxy.onLogout();
                        JniProxy.onLogined(3);
                    }
                    s_isLogoutByGame = false;				//sdk回调后调回false
                }
                break;
            case kLogoutFail:
                s_isLogoutByGame = false;				//sdk回调后调回false
                s_isInSDKRun = false;
                break;
            case kExitGame:
                // Same exit sequence as listenerExitGame: release native side, finish, then end
                // the process.
                JniProxy.release();
                GameApp.getApp().finish();
                System.exit(0);
                break;
            case kRealNameRegister:     //实名认证
                s_isLogoutByGame = false;//sdk回调后调回false
                s_isInSDKRun = false;
                break;
            case kAccountSwitchSuccess: // 切换账号成功
                s_isLogoutByGame = false;//sdk回调后调回false
                s_isInSDKRun = false;
                break;
            case kAccountSwitchFail:    // 切换账号失败
                s_isLogoutByGame = false;//sdk回调后调回false
                s_isInSDKRun = false;
                break;
            case kSelectServer:       // 当用户选完区服的时候，本回调函数会被调用
            {
                // The selected server's info map is flattened to a JSON object string for the
                // native side; info must be non-null, since the conversion calls entrySet on it.
                String resultJson = parseHashMapToJson(info);
                JniProxy.onServerChanged(resultJson);
            }
                break;
            case kCheckServer:
            {
                String resultJson = parseHashMapToJson(info);
                JniProxy.onServerChecked(resultJson);
            }
                break;
            default:
                break;
            }
		}
	};

    /**
     * Builds a flat JSON object with every key and value quoted as a string, in the map's
     * iteration order; for example {a=1, b=2} may produce {"a":"1","b":"2"}. Keys and values are
     * inserted as they are, without escaping, and a null value is written as "null" inside quotes.
     */
    public static String parseHashMapToJson(HashMap<String, String> info)
    {
        Set<Map.Entry<String, String>> key = info.entrySet();
        Iterator<Map.Entry<String, String>> it = key.iterator();
        String string_json = "{";

        while (it.hasNext())
        {
            Map.Entry<String, String> entry = it.next();
            String k_info = entry.getKey();
            // Looks the value up again by key instead of using entry.getValue(); both return the
            // same mapping here.
            String value = info.get(k_info);
            string_json += "\"" + k_info + "\":";
            string_json += "\"" + value + "\",";
        }
        // drop the trailing comma, if any entry was written
        int lastComma = string_json.lastIndexOf(",");
        // An empty map writes no comma, so "{" stays and the result is "{}".
        if (lastComma >= 0) {
            string_json = string_json.substring(0, lastComma);
        }
        string_json += "}";
        return string_json;
    }

	/**
	 * Payment results are forwarded to native code with onBuyFinished: 3 on success, 5 on failure
	 * or cancel, 4 when the SMS was sent or the request submitted. On platform "msdk" the order
	 * info is also passed to Lua.
	 */
	protected static PayResultListener m_payResultCallback = new PayResultListener()
	{
		public void onPayResult(PayResultCode ret, String msg, HashMap<String, String> info)
		{
            // The whole switch runs later from mView's event queue, not on the SDK's calling
            // thread; ret and info are captured by the runnable.
            GameApp.mView.queueEvent(new Runnable() {
                public void run()
                {
                    String strPlatSuffix = JniProxy.getPlatformID();
                    switch (ret)
                    {
                        case kPaySuccess:
                        {
                            Log.d(TAG, "pay success");
                            JniProxy.onBuyFinished(3);

                            if (strPlatSuffix.equals("msdk") && info!=null) {// msdk购买
                                String par_sn = info.get("sn");                //msdk 订单号
                                String par_param = info.get("param");            //商品道具id
                                if (par_sn == null) par_sn = "";
                                if (par_param == null) par_param = "";
                                // Order string is "sn#param"; missing values become empty, so sn
                                // "A1" with no param gives "A1#", and neither present gives "#".
                                String strOrderInfo = par_sn + "#" + par_param;
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.SetPayResultInfoForMSDK", strOrderInfo);
                                // The Lua result code is "1" here, "2" for failure and "3" for
                                // cancel; the order info is always set before the result call.
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.OnPayResultForMSDK", "1");
                            }
                        }
                        break;
                        case kPayFail:
                        {
                            Log.d(TAG, "pay failed");
                            JniProxy.onBuyFinished(5);

                            if (strPlatSuffix.equals("msdk") && info!= null) {// msdk购买
                                String par_sn = info.get("sn");                //msdk 订单号
                                String par_param = info.get("param");            //商品道具id
                                if (par_sn == null) par_sn = "";
                                if (par_param == null) par_param = "";
                                String strOrderInfo = par_sn + "#" + par_param;
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.SetPayResultInfoForMSDK", strOrderInfo);
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.OnPayResultForMSDK", "2");
                            }
                        }
                        break;
                        case kPayCancel:
                        {
                            Log.d(TAG, "pay cancel");
                            JniProxy.onBuyFinished(5);

                            if (strPlatSuffix.equals("msdk") && info!= null) {// msdk购买
                                String par_sn = info.get("sn");                //msdk 订单号
                                String par_param = info.get("param");            //商品道具id
                                if (par_sn == null) par_sn = "";
                                if (par_param == null) par_param = "";
                                String strOrderInfo = par_sn + "#" + par_param;
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.SetPayResultInfoForMSDK", strOrderInfo);
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.OnPayResultForMSDK", "3");
                            }
                        }
                        break;
                        case kPayOrderSuccess:
                        {
                            Log.d(TAG, "pay order success");
                            if(strPlatSuffix.equals("msdk") && info!= null)
                            {// msdk购买
                                String par_sn= info.get("sn");                //msdk 订单号
                                String par_param = info.get("param");            //商品道具id
                                if(par_sn == null)par_sn = "";
                                if(par_param == null)par_param = "";
                                String strOrderInfo = par_sn + "#" + par_param;
                                // Order creation success reports only the order string to Lua;
                                // onBuyFinished is not called, since the purchase itself is not
                                // finished yet.
                                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LoginMgr.OnPayOrderSucForMSDK", strOrderInfo);
                            }
                        }
                        break;
                        case kPayOrderFail:
                        {
                            // An order creation failure is only logged; neither native code nor
                            // Lua is notified.
                            Log.d(TAG, "pay order fail");
                        }
                        break;
                        case kPayAsynSmsSent:
                        {
                            Log.d(TAG, "pay asyn sms sent");
                            JniProxy.onBuyFinished(4);
                        }
                        break;
                        case kPayRequestSubmitted:
                        {
                            Log.d(TAG, "pay submitted");
                            JniProxy.onBuyFinished(4);
                        }
                        break;
                        default:
                        break;
                    }
                }
            });

			return;
		};
	};
	
	/**
	 * Share results are queued onto mView and reported to native code with a success flag and a
	 * one-field JSON string.
	 */
	protected static ShareResultListener m_shareResultCallback = new ShareResultListener()
	{
		public void onShareResult(ShareResultCode ret, String msg, HashMap<String, String> info)
		{
            GameApp.mView.queueEvent(new Runnable() {
                @Override
                public void run()
                {
                    // info is read without a null check, so the SDK must supply a map.
                    String par_shareType = info.get("shareType");
                    // A missing or empty shareType defaults to "all", giving {"shareType":"all"}.
                    if(par_shareType == null || par_shareType.isEmpty()) par_shareType = "all";
                    String strJson = "{\"shareType\":\"" + par_shareType + "\"}";
                    switch (ret)
                    {
                        case kShareSuccess:
                            {
                                JniProxy.onShareResult(true, strJson);
                            }
                            break;
                        case kShareFail:
                            {
                                JniProxy.onShareResult(false, strJson);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            return;
        };
    };
	
	/**
	 * Registers the four listeners on the SDK and its user, IAP and share plugins; when m_agentSDK
	 * is null nothing is registered and no SDK results reach this class.
	 */
	public void SetSDKRelatedListener()
	{
		if (null != m_agentSDK)
		{
			m_agentSDK.setActionListener(m_sdkActionCallback);
			m_agentSDK.getUserPlugin().setActionListener(m_userActionCallback);
			m_agentSDK.getIAPPlugin().setResultListener(m_payResultCallback);
			m_agentSDK.getSharePlugin().setResultListener(m_shareResultCallback);
		}
		return;
	};

    public MyPlatform(Activity activity) {
        super(activity);
    }

    public void release() {
        // Only the base class release runs; the static listeners stay assigned.
        super.release();
	}

    public void postinitializeGame() {

    }

    /**
     * Reports support only for feature 1; every other number returns false.
     */
    public boolean supportFeature(int nFeature)
    {
        boolean bResult = false;

        switch (nFeature)
        {
            case 1:
                bResult = true;
                break;
            default:
                bResult = false;
                break;
        }

        return bResult;
    }
    public static String s_faqurl = null;
    public static void FAQ(String url) {
    }
}
