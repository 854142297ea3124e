/*
 * Exercises the engine-facing account, exit and result paths: JniProxy calls, the JSON bridges on
 * GameApp, and the callbacks registered on MyPlatform. Each case checks what reaches the engine,
 * the logs of the SDK stubs, toasts and alert dialogs. ShadowLog.clear() empties
 * Launch.engineCalls() as well as Launch.logs(), so each test clears at the point from which it
 * wants to count. Results posted to the main looper are flushed by engine(), while those arriving
 * later are awaited with LocalServer.await or afterGlThread. Static flags and
 * JniProxy.currentActivity are changed inside try blocks and restored in finally.
 */
package com.seltator.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import com.appfame.southeastasia.sdk.listener.OnProcessListener;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.JniProxy;
import com.dorrolin.fantasy.game.LocalServer;
import com.norbetro.analysis.config.SdkConfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fendebex.framework.enumtype.PayResultCode;
import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.enumtype.ShareResultCode;
import fendebex.framework.enumtype.UserActionResultCode;
import sdkplugin.framework.protocol.PluginUser;

/** The engine's account calls and the game's JSON bridges, through the platform and the SDK agent. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Launch.launchGame();
        // Clears what the launch logged, so each test counts only its own calls.
        ShadowLog.clear();
    }

    /**
     * Idles the main looper first, so engine callbacks posted to it have been delivered before the
     * list is read.
     */
    private static List<String> engine() {
        ShadowLooper.idleMainLooper();
        return Launch.engineCalls();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loginLogoutAndSwitchAccount() throws Exception {
        JniProxy.login();
        // A successful login reports code 0 and leaves the SDK-run flag off.
        assertEquals(Arrays.asList("onLogined 0"), engine());
        PluginUser user = (PluginUser) MyPlatform.m_agentSDK.getUserPlugin();
        assertEquals("user1", user.getUserID());
        assertFalse(user.getSessionId().isEmpty());
        assertFalse(ChannelPlatformInterfaceImpl.s_isInSDKRun);

        // A second login while logged in keeps the same user; the second AppFame entry is the
        // agent's answer 0, and the engine again gets onLogined 0, as the next list shows.
        JniProxy.login();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("answer 0"), Launch.logs("AppFame").subList(1, 2));
        assertEquals("user1", user.getUserID());

        JniProxy.logout();
        // Logout reports onLogout followed by onLogined 3 and empties the session id.
        assertEquals(Arrays.asList("onLogined 0", "onLogined 0", "onLogout", "onLogined 3"), engine());
        assertEquals("", user.getSessionId());
        // Logging out again while logged out shows the not-logged-in alert instead of calling the
        // engine.
        JniProxy.logout();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.appfame_hint_has_not_login), alertMessage());

        JniProxy.login();
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
        // Switching account reports the same pair as a logout, yet leaves s_isLogoutByGame false.
        JniProxy.switchAccount();
        assertEquals(Arrays.asList("onLogout", "onLogined 3"), engine());
        assertFalse(ChannelPlatformInterfaceImpl.s_isLogoutByGame);

        // With the network off, login reports code 2 and shows a toast.
        Launch.network(false);
        ShadowLog.clear();
        JniProxy.login();
        assertEquals(Arrays.asList("onLogined 2"), engine());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userCenterAnswers() throws Exception {
        JniProxy.enterPlatformCenter();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.appfame_hint_has_not_login), alertMessage());

        // userCenterProcess is PluginUser's private listener, read by reflection so that result
        // codes can be fed to it directly.
        Field field = PluginUser.class.getDeclaredField("userCenterProcess");
        field.setAccessible(true);
        OnProcessListener userCenter = (OnProcessListener) field.get(MyPlatform.m_agentSDK.getUserPlugin());
        // codes[i] is paired with messages[i]: each code must show an alert with that string.
        int[] codes = {3, 37, 49, 50};
        int[] messages = {R.string.appfame_bindfail_mess, R.string.appfame_text_has_been_bound,
                R.string.appfame_text_bind_to_facebook, R.string.appfame_tv_usercenter_bindedcontent_google};
        for (int i = 0; i < codes.length; i++) {
            userCenter.finishProcess(codes[i], new Bundle());
            assertEquals(activity.getString(messages[i]), alertMessage());
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Code 33 shows no dialog, so the latest one is still the last from the loop.
        userCenter.finishProcess(33, new Bundle());
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());

        // an SDK-started logout reaches the engine 500 ms later
        JniProxy.login();
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
        // engine() is still empty after idling, so the logout pair can only come from a delayed
        // post, which await waits for.
        userCenter.finishProcess(6, new Bundle());
        assertTrue(engine().isEmpty());
        assertTrue(LocalServer.await(() -> Launch.engineCalls().equals(Arrays.asList("onLogout", "onLogined 3"))));
    }

    @Test
    public void extendedDataShareAndCharge() throws Exception {
        JniProxy.login();
        ShadowLog.clear();
        // The shared role fields have no braces, so each call wraps them with its own flow type
        // and level.
        String role = "\"userid\":\"u1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"zoneID\":\"s9\",\"zoneName\":\"Nine\","
                + "\"vipLevel\":\"1\",\"vipExp\":\"2\",\"firstCurrency\":\"3\",\"fightpower\":\"4\"";
        // A non-numeric level on login still sets server and player info and logs af_login, but
        // stores no account.
        GameApp.transferExtendDataToSDKJsonStr("{\"gameFlowType\":\"loginGame\",\"roleLevel\":\"abc\"," + role + "}");
        ShadowLooper.idleMainLooper();
        assertTrue(Launch.logs("AppFame").containsAll(Arrays.asList("setServerInfo s9 Nine", "setPlayerInfo r1 Hero")));
        assertEquals(Arrays.asList("trackEvent af_login null"), Launch.logs("AppsFlyer"));
        assertNull(SdkConfig.getInstance().getAccountId());

        GameApp.transferExtendDataToSDKJsonStr("{\"gameFlowType\":\"createRole\",\"roleLevel\":\"1\"," + role + "}");
        assertEquals("u1", SdkConfig.getInstance().getAccountId());
        // The AppsFlyer customer id is the platform user user1, not the role's userid u1.
        assertEquals("setCustomerUserId user1", Launch.logs("AppsFlyer").get(1));
        assertTrue(Launch.logs("AppsFlyer").get(2).startsWith("trackEvent af_complete_registration"));
        GameApp.transferExtendDataToSDKJsonStr("{\"gameFlowType\":\"upgradeLevel\",\"roleLevel\":\"7\"," + role + "}");
        assertTrue(Launch.logs("AppsFlyer").get(3).matches("trackEvent af_level_achieved \\{.*af_level=7.*"));
        try {
            // A non-numeric level on upgradeLevel makes the bridge throw NumberFormatException
            // rather than skip the event.
            GameApp.transferExtendDataToSDKJsonStr("{\"gameFlowType\":\"upgradeLevel\",\"roleLevel\":\"abc\"}");
            throw new AssertionError("a non-numeric level is not reported");
        } catch (NumberFormatException expected) {
        }
        GameApp.transferExtendDataToSDKJsonStr("{}");
        // Neither the throwing call nor the empty object added an AppsFlyer entry, so the four
        // above are still all there is.
        assertEquals(4, Launch.logs("AppsFlyer").size());

        // Debug mode is switched on before the share, whose details are then checked in the ydse
        // log.
        MyPlatform.m_agentSDK.setDebugMode(true);
        assertEquals(0, GameApp.socialShareWithJson("{\"title\":\"T\",\"link\":\"L\"}"));
        assertTrue(Launch.logs("ydse").containsAll(Arrays.asList("call share", "title: T", "link: L")));
        assertEquals(0, GameApp.sChargeSucc("{\"orderNo\":\"o1\"}"));
    }

    @Test
    public void exitAndLifecycle() throws Exception {
        // The first back press is consumed while usePlatformExitAfterOnKeyDownBackPressEvent is
        // off.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent = true;
        // The flag is static, so it is reset in finally to keep it from leaking into other tests.
        try {
            assertFalse(JniProxy.showExitScreenAfterOnKeyDownBackPressEvent(null));
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } finally {
            JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent = false;
        }
        JniProxy.showExitScreen();
        // Since the launch, only showExitScreen added to the AppFame log: the back presses logged
        // nothing there, and finish appears once.
        assertEquals(Arrays.asList("finish"), Launch.logs("AppFame"));
        assertTrue(activity.isFinishing());

        ShadowLog.clear();
        // Destroying the activity logs finish again.
        activity.onDestroy();
        assertEquals(Arrays.asList("finish"), Launch.logs("AppFame"));
    }

    /** A game activity whose platform id is another channel's. */
    public static class OtherPlatformActivity extends Activity {
        /**
         * Static, so the channel can be switched between calls on one instance; it is null until
         * set.
         */
        static String platformId;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Wraps the real assets, metrics and configuration, so every other string resolves as
            // usual and only platform_suffix is replaced.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.platform_suffix ? platformId : super.getString(id);
                }
            };
        }
    }

    private static List<String> afterGlThread(int calls) throws Exception {
        // Counts engine calls and Lua bridge logs together, because a result may reach either one;
        // the total must reach calls within about 10 s or the assertion fails.
        assertTrue(LocalServer.await(() -> Launch.engineCalls().size() + Launch.logs("Cocos2dxLuaJavaBridge").size() >= calls));
        return Launch.engineCalls();
    }

    @Test
    public void resultMapping() throws Exception {
        // These six results and the three calls below must yield exactly the seven engine calls
        // listed after them, in that order.
        MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kLoginGuestSuccess, "", null);
        MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kLoginNetworkError, "", null);
        MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kLoginCancel, "", null);
        MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kLoginNoNeed, "", null);
        MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kLogoutFail, "", null);
        MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kMSDKLoginFailShowSelectQQOrWX, "", null);
        // The server map is reported to the engine as JSON, once for selecting and once for
        // checking the server.
        HashMap<String, String> server = new HashMap<String, String>();
        server.put("zoneID", "9");
        MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kSelectServer, "", server);
        MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kCheckServer, "", server);
        MyPlatform.m_sdkActionCallback.onSDKActionResult(SDKActionResultCode.kSDKActionDoPushGameLogOut, "", null);
        assertEquals(Arrays.asList("onLogined 1", "onLogined 2", "onLogined 2", "onServerChanged {\"zoneID\":\"9\"}",
                "onServerChecked {\"zoneID\":\"9\"}", "onLogout", "onLogined 3"), engine());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        MyPlatform.m_sdkActionCallback.onSDKActionResult(SDKActionResultCode.kSDKActionInitFail, "", null);
        ShadowLooper.idleMainLooper();
        assertEquals("初始化失败, 请检查网络后重试", alertMessage());

        ShadowLog.clear();
        // Only five onBuyFinished entries follow from these seven results, so not every pay code
        // reaches the engine.
        for (PayResultCode code : new PayResultCode[] {PayResultCode.kPaySuccess, PayResultCode.kPayFail,
                PayResultCode.kPayCancel, PayResultCode.kPayOrderSuccess, PayResultCode.kPayOrderFail,
                PayResultCode.kPayAsynSmsSent, PayResultCode.kPayRequestSubmitted}) {
            MyPlatform.m_payResultCallback.onPayResult(code, "", null);
        }
        // A success with an empty map is reported with shareType all, while a failure keeps the
        // wechat type it was given.
        MyPlatform.m_shareResultCallback.onShareResult(ShareResultCode.kShareSuccess, "", new HashMap<String, String>());
        HashMap<String, String> wechat = new HashMap<String, String>();
        wechat.put("shareType", "wechat");
        MyPlatform.m_shareResultCallback.onShareResult(ShareResultCode.kShareFail, "", wechat);
        assertEquals(Arrays.asList("onBuyFinished 3", "onBuyFinished 5", "onBuyFinished 5", "onBuyFinished 4",
                "onBuyFinished 4", "onShareResult true {\"shareType\":\"all\"}",
                "onShareResult false {\"shareType\":\"wechat\"}"), afterGlThread(7));
        // On the default platform no pay result goes through the Lua bridge.
        assertTrue(Launch.logs("Cocos2dxLuaJavaBridge").isEmpty());

        // msdk hands the order to Lua; jhad fails a login without the toast
        Activity game = JniProxy.currentActivity;
        try {
            // Swapping JniProxy.currentActivity makes the platform id come from
            // OtherPlatformActivity; the game activity is put back in finally.
            JniProxy.currentActivity = Robolectric.buildActivity(OtherPlatformActivity.class).get();
            OtherPlatformActivity.platformId = "msdk";
            ShadowLog.clear();
            HashMap<String, String> order = new HashMap<String, String>();
            order.put("sn", "A1");
            // Under msdk the order number reaches Lua with a trailing # and the result as 3, while
            // the engine still gets onBuyFinished 5; afterGlThread(3) counts those three entries.
            MyPlatform.m_payResultCallback.onPayResult(PayResultCode.kPayCancel, "", order);
            afterGlThread(3);
            assertEquals(Arrays.asList("LoginMgr.SetPayResultInfoForMSDK A1#", "LoginMgr.OnPayResultForMSDK 3"),
                    Launch.logs("Cocos2dxLuaJavaBridge"));
            // With the logout marked as started by the game, kMSDKLoginFailShowSelectQQOrWX is
            // reported as onLogout and onLogined 3, after the pay result still in the list.
            ChannelPlatformInterfaceImpl.s_isLogoutByGame = true;
            MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kMSDKLoginFailShowSelectQQOrWX, "", null);
            assertEquals(Arrays.asList("onBuyFinished 5", "onLogout", "onLogined 3"), engine());

            OtherPlatformActivity.platformId = "jhad";
            ShadowToast.reset();
            // Under jhad a login failure shows no toast; reset() drops the earlier one, so the
            // null check sees only this call.
            MyPlatform.m_userActionCallback.onUserActionResult(UserActionResultCode.kLoginFail, "", null);
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            JniProxy.currentActivity = game;
        }
    }

    @Test
    public void parseHashMapToJson() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Each map is copied into a plain HashMap, so the a-then-b order expected for two entries
        // comes from HashMap iteration for these keys, not from the LinkedHashMap.
        assertEquals("{}", MyPlatform.parseHashMapToJson(new HashMap<String, String>(map)));
        map.put("a", "1");
        assertEquals("{\"a\":\"1\"}", MyPlatform.parseHashMapToJson(new HashMap<String, String>(map)));
        map.put("b", "2");
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", MyPlatform.parseHashMapToJson(new HashMap<String, String>(map)));
    }
}
