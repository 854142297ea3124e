/*
 * Plugs the game into GameApp's hooks. initializeSDK creates MyPlatform and starts NorbeTroData
 * with the channel id. The JSON-taking hooks turn their string into a flat map and pass it to the
 * agent's user, IAP or share plugin. Each lifecycle callback forwards to the matching agent hook
 * once agentFor finds that the agent supports it. The purchase, share and charge hooks return 0
 * whatever the plugin does.
 */
package com.seltator.th;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.NorbeTroData;
import com.dorrolin.fantasy.game.SystemUIUtil;

import java.util.HashMap;
import java.util.Iterator;

import fendebex.framework.enumtype.AgentFuncType;
import fendebex.framework.enumtype.ShareType;
import fendebex.framework.protocol.FendeBexAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity: joins GameApp to the channel platform, the SDK agent's plugins and the
 * analytics reports, and forwards its lifecycle to the agent hooks the agent supports.
 */
public class MainActivity extends GameApp {
    @Override
    protected Class<?> getUpdateResourceClass() {
        return R.class;
    }

    @Override
    protected void initializeSDK() {
        // The instance is not kept here; the agent is reached later through the static
        // MyPlatform.m_agentSDK.
        new MyPlatform(this);
        NorbeTroData.NorbeTroInitSDk(this, 0, getChannelId(), 0);
    }

    @Override
    protected void CheckAndShowNetworkDialog() {
        if (checkNetwork(this)) {
            // The flag is recorded before the start condition is checked; when that condition is
            // not yet met, the game is not started here.
            setCheckNetworkOKFlag(true);
            if (isMeetStartGameCondition()) {
                onStartGame();
            }
        } else {
            // Without a network, the dialog's retry button calls this method again, so the check
            // repeats until it passes or the player picks exit, which uses
            // MyPlatform.listenerExitGame.
            SystemUIUtil.showDialog("网络错误", "网络连接失败，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CheckAndShowNetworkDialog();
                }
            }, "退出", MyPlatform.listenerExitGame, false);
        }
    }

    /**
     * A flat JSON object as string pairs; bad JSON gives an empty map.
     */
    private static HashMap<String, String> jsonToMap(String strJson) {
        // getString turns numbers, booleans and nested objects into their text, so
        // {"price":6,"ok":true} gives "6" and "true"; a parse error, which happens before the
        // loop, leaves the map empty.
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * NorbeTroData needs the flow type, so data without one goes to the SDK alone.
     */
    @Override
    protected void submitExtendDataToSDKJsonStr(String strJsonValue) {
        HashMap<String, String> map = jsonToMap(strJsonValue);
        MyPlatform.m_agentSDK.getUserPlugin().submitExtendDataToSDK(map);
        // The whole map, including any gameFlowType entry, always goes to the SDK; only the
        // analytics call is skipped when the key is absent.
        if (map.get("gameFlowType") != null) {
            NorbeTroData.NorbeTroUpdateUserInfo(this, map.get("gameFlowType"), map);
        }
    }

    @Override
    protected int purchaseWithJsonStrParam(String strJsonValue) {
        MyPlatform.m_agentSDK.getIAPPlugin().payForProduct(jsonToMap(strJsonValue));
        // Returns 0 whatever payForProduct does; the outcome does not come back through this
        // value.
        return 0;
    }

    @Override
    protected int socialShareWithJsonParam(String strJsonValue) {
        MyPlatform.m_agentSDK.getSharePlugin().share(ShareType.kShareTypeAll, jsonToMap(strJsonValue));
        return 0;
    }

    @Override
    protected int sChargeSuccStrParam(String strJsonValue) {
        MyPlatform.m_agentSDK.getIAPPlugin().OnServerDealComplet(jsonToMap(strJsonValue));
        return 0;
    }

    /**
     * The agent, when it exists and supports the hook.
     */
    private static FendeBexAgent agentFor(AgentFuncType funcType) {
        // Null before any agent exists or when the agent lacks this hook, so each lifecycle method
        // skips the call instead of failing.
        FendeBexAgent agent = MyPlatform.m_agentSDK;
        return agent != null && agent.isSupportFunction(funcType) ? agent : null;
    }

    /**
     * Each lifecycle hook below, apart from the first onStop hook, runs after the superclass call,
     * so GameApp's own handling comes first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnStartHandle);
        if (agent != null) agent.onStartHandle(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnRestartHandle);
        if (agent != null) agent.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnResumeHandle);
        if (agent != null) agent.onResumeHandle(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnPauseHandle);
        if (agent != null) agent.onPauseHandle(null);
    }

    @Override
    protected void onStop() {
        // onStop has two hooks, one before super.onStop and one after; each is checked on its own
        // because the agent may support either one alone.
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnStopBeforeSuperHandle);
        if (agent != null) agent.onStopBeforeSuperHandle(null);
        super.onStop();
        agent = agentFor(AgentFuncType.kAgentFuncTypeOnStopHandle);
        if (agent != null) agent.onStopHandle(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnDestroyHandle);
        if (agent != null) agent.onDestroyHandle(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The agent sees the result only after GameApp has handled it, with the same request and
        // result codes.
        super.onActivityResult(requestCode, resultCode, data);
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnActivityResultHandle);
        if (agent != null) agent.onActivityResultHandle(requestCode, resultCode, data, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnNewIntentHandle);
        if (agent != null) agent.onNewIntentHandle(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnConfigurationChangedHandle);
        if (agent != null) agent.onConfigurationChangedHandle(newConfig, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnSaveInstanceStateHandle);
        if (agent != null) agent.onSaveInstanceStateHandle(outState, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // GameApp's handling, such as the storage request 124 made by the update step, runs before
        // the agent sees the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnRequestPermissionsResultHandle);
        if (agent != null) agent.onRequestPermissionsResultHandle(requestCode, permissions, grantResults, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FendeBexAgent agent = agentFor(AgentFuncType.kAgentFuncTypeOnWindowFocusChangedHandle);
        if (agent != null) agent.onWindowFocusChangedHandle(hasFocus, null);
    }
}
