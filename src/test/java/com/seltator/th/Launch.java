/*
 * Rebuilds a launch under Robolectric for tests. newProcess clears static fields of the game
 * classes by reflection, so a start acts like a new process while files already written stay on
 * disk. network sets or clears the active Wi-Fi connection. start resets the statics, runs the
 * activity through setup and drains the main looper; launchGame adds a connected network and a
 * granted storage answer. logs and engineCalls read back what was logged under a tag, which is how
 * tests see the calls made to GameJNILib.
 */
package com.seltator.th;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.GameJNILib;
import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the app from its launcher activity as a fresh process would, for tests. */
public final class Launch {
    private Launch() {
    }

    /** Static state of the last process goes; the files of the install stay. */
    public static void newProcess() throws Exception {
        set(GameApp.class, "sHasLaunched", false);
        set(GameApp.class, "m_gameApp", null);
        set(GameApp.class, "mView", null);
        set(GameApp.class, "m_launchView", null);
        set(GameApp.class, "m_loadingRunView", null);
        set(GameApp.class, "m_bearRunanim", null);
        set(GameApp.class, "s_strFileOutDir", "");
        set(GameApp.class, "s_hasCheckFirstPlayCurInstall", false);
        set(GameApp.class, "s_GameJniInited", false);
        set(UpdateEngineActivity.class, "mHasCopiedSo", false);
        set(ChannelPlatformInterfaceImpl.class, "s_isLogoutByGame", false);
        set(ChannelPlatformInterfaceImpl.class, "s_isInSDKRun", false);
        // Gives every data source an empty MediaInfo, so any media player the app prepares accepts
        // its source instead of failing in ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * The null target works only because each field set here is static; a misspelt name throws
     * NoSuchFieldException to the caller.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Fills the type name so getTypeName answers WIFI.
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // With null there is no active network, as on an offline device.
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
    }

    public static ActivityController<MainActivity> start() throws Exception {
        // Without this, flags such as sHasLaunched left by an earlier start would change this
        // launch.
        newProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted to the main looper during setup before the controller is returned.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Starts the app and answers the first play's storage request, as far as the engine's launch. */
    public static MainActivity launchGame() throws Exception {
        network(true);
        MainActivity activity = start().get();
        // 124 is the storage request code the launch test checks; granting it lets the launch go
        // on to the engine.
        activity.onRequestPermissionsResult(124, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The messages logged under a tag so far. */
    public static List<String> logs(String tag) {
        List<String> calls = new ArrayList<String>();
        // Gives an empty list when nothing was logged under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** The calls the engine stand-in has logged so far. */
    public static List<String> engineCalls() {
        return logs(GameJNILib.TAG);
    }
}
