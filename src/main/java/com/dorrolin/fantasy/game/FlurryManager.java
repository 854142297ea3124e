package com.dorrolin.fantasy.game;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Flurry analytics with the key in R.string.flurryid; started once per process.
 */
public class FlurryManager {
    private static boolean s_bStarted = false;

    /**
     * Starts Flurry and marks the first play of this install with its own event.
     */
    public static void checkFirstInstall() {
        GameApp app = GameApp.getApp();
        if (!s_bStarted && app != null) {
            s_bStarted = true;
            new FlurryAgent.Builder().withLogEnabled(false).build(app.getApplicationContext(), app.getString(R.string.flurryid));
        }
        if (GameApp.IsFirstPlayCurInstall()) {
            LogEvent("EVENT_FIRST_INSTALL");
        }
    }

    public static void LogEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void LogEvent(String event, boolean timed) {
        FlurryAgent.logEvent(event, timed);
    }

    public static void EndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
