package com.seltator.th;

import android.app.Activity;

import com.dorrolin.fantasy.game.JniProxy;

import fendebex.framework.protocol.FendeBexAgent;
import sdkplugin.framework.protocol.PluginAgent;
import sdkplugin.framework.protocol.PluginIAP;
import sdkplugin.framework.protocol.PluginShare;
import sdkplugin.framework.protocol.PluginUser;

/**
 * Base of the channel platform: creates the SDK agent with its three plugins, registers the
 * platform's listeners and starts the SDK. The game's account calls go through here to the user
 * plugin, marking whether the SDK is running and whether the game asked for the logout.
 */
public abstract class ChannelPlatformInterfaceImpl {
    protected static final String TAG = "ydse";
    public static FendeBexAgent m_agentSDK = null;
    protected static Activity gameActivity = null;
    public static boolean s_isLogoutByGame = false;
    public static boolean s_isInSDKRun = false;

    public ChannelPlatformInterfaceImpl(Activity activity) {
        gameActivity = activity;
        JniProxy.platform = this;
        m_agentSDK = new PluginAgent(new PluginUser(), new PluginIAP(), new PluginShare());
        SetSDKRelatedListener();
        m_agentSDK.initSDK("", "", "", "", "", activity, true, false, null);
    }

    public abstract void SetSDKRelatedListener();

    public abstract void postinitializeGame();

    public abstract boolean supportFeature(int nFeature);

    public void login() {
        s_isInSDKRun = true;
        m_agentSDK.getUserPlugin().login(null);
    }

    public void logout() {
        s_isLogoutByGame = true;
        s_isInSDKRun = true;
        m_agentSDK.getUserPlugin().logout(null);
    }

    public void switchAccount() {
        s_isLogoutByGame = true;
        s_isInSDKRun = true;
        m_agentSDK.getUserPlugin().switchAccount(null);
    }

    public void enterPlatformCenter() {
        s_isInSDKRun = true;
        m_agentSDK.getUserPlugin().enterPlatformCenter(null);
    }

    public void showExitScreen() {
        m_agentSDK.getUserPlugin().showExitScreen(null);
    }

    public void release() {
        m_agentSDK.release();
    }
}
