/*
 * Static bridge between the engine and the channel platform object. The engine's account calls
 * (login, logout, account switch, platform center, exit screen) are posted to currentActivity's UI
 * thread before reaching platform. The platform's callbacks (login code, logout, purchase, share,
 * server lists) go straight to GameJNILib on whatever thread calls them. currentActivity and
 * platform have to be set before any posting method runs.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.view.KeyEvent;

import com.seltator.th.ChannelPlatformInterfaceImpl;

/**
 * Between the engine and the channel platform: the engine's account calls go to the platform on
 * the UI thread, and the platform's results go on to the engine.
 */
public class JniProxy {
    /**
     * Serves both as the UI-thread target for the posted calls and, in getPlatformID, as the
     * source of the platform suffix string.
     */
    public static Activity currentActivity = null;
    public static boolean usePlatformExitAfterOnKeyDownBackPressEvent = false;
    public static ChannelPlatformInterfaceImpl platform = null;

    public static String getPlatformID() {
        return currentActivity.getString(R.string.platform_suffix);
    }

    public static void release() {
        if (platform != null) {
            platform.release();
        }
    }

    /**
     * Asks the channel SDK's user plugin through its static field, not through platform.
     */
    public static boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event) {
        return ChannelPlatformInterfaceImpl.m_agentSDK.getUserPlugin().showExitScreenAfterOnKeyDownBackPressEvent(event, null);
    }

    public static void onLogined(int code) {
        GameJNILib.onLogined(code);
    }

    public static void onLogout() {
        GameJNILib.onLogout();
    }

    public static void onBuyFinished(int code) {
        GameJNILib.onBuyFinished(code);
    }

    public static void onShareResult(boolean success, String json) {
        GameJNILib.onShareResult(success, json);
    }

    public static void onServerChanged(String json) {
        GameJNILib.onServerChanged(json);
    }

    public static void onServerChecked(String json) {
        GameJNILib.onServerChecked(json);
    }

    /**
     * platform is read when the runnable runs on the UI thread, not when login is called.
     */
    public static void login() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.login();
            }
        });
    }

    public static void logout() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.logout();
            }
        });
    }

    public static void switchAccount() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.switchAccount();
            }
        });
    }

    public static void enterPlatformCenter() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.enterPlatformCenter();
            }
        });
    }

    public static void showExitScreen() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform.showExitScreen();
            }
        });
    }
}
