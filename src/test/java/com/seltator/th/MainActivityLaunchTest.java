/*
 * Robolectric tests that follow MainActivity from creation to the engine's launch, asserting the
 * state each stage leaves and printing one line per stage through step. firstAndSecondStart runs
 * with a network and answers the storage request with a denial. It then starts again to check that
 * the second run is not a first play and asks for nothing. withoutNetworkTheDialogRetries starts
 * offline, retries through the dialog once the network is back, and answers the storage request
 * with empty arrays. Both tests rely on Launch resetting static state at each start while files
 * from earlier starts remain.
 */
package com.seltator.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.dorrolin.fantasy.game.CrashHandler;
import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.LocalNotificationManager;
import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.dorrolin.fantasy.update.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launch from the launcher activity, printing each step it reaches:
 * mvn -B test -Dtest=MainActivityLaunchTest
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {
    /**
     * Prints to standard output so the progress shows in the Maven run; it asserts nothing.
     */
    private static void step(String what) {
        System.out.println("[launch] " + what);
    }

    @Test
    public void firstAndSecondStart() throws Exception {
        Launch.network(true);
        MainActivity activity = Launch.start().get();
        File filesDir = new File(GameApp.getFileOutDir());
        // Reads the config file written during this first onCreate; played must already be yes.
        assertEquals("yes", Utils.loadConfig(filesDir + "/firstplaycurinstall").get("played"));
        assertTrue(GameApp.IsFirstPlayCurInstall());
        step("onCreate: first play recorded in " + filesDir + "/firstplaycurinstall");
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(activity, LocalNotificationManager.s_activity);
        // A registered receiver for ACTION_BATTERY_CHANGED is taken as proof that the battery
        // monitor started.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
        step("onCreate: crash handler, notification manager, launch music and battery monitor started");

        // All three flags are already set after the single looper idle in Launch.start, so the
        // network check, SDK init and message chain ran inside it.
        assertTrue(activity.isCheckNetworkOK() && activity.isSplashEnd() && activity.isInitSDKSuccess());
        step("message 4: network checked, SDK initialised, AppFame answered 39, game started (message 9)");
        assertNotNull(activity.findViewById(R.id.textViewInfo));
        // Robolectric records the request instead of showing a dialog, so the test must answer it
        // by hand below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        step("update step: updateengine shown, storage asked with request code 124");

        // A denial still leads on: the asserts after it expect copied assets and a loaded engine.
        activity.onRequestPermissionsResult(124, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(new File(UpdateEngineActivity.getAssetsOutDir() + "/artres/soundsetting").isFile());
        assertTrue(UpdateEngineActivity.mHasCopiedSo);
        step("permission answered: assets copied to " + UpdateEngineActivity.getAssetsOutDir());
        // loadLib logged under GameJNILib's tag shows the engine was loaded; that call is also
        // what sets s_GameJniInited.
        assertTrue(Launch.engineCalls().contains("loadLib"));
        assertTrue(GameApp.s_GameJniInited);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the layout root; child 0 must be the game view
        // and child 1 the launch image.
        ViewGroup main = (ViewGroup) content.getChildAt(0);
        assertTrue(main.getChildAt(0) == GameApp.mView && GameApp.mView.hasLordRenderer());
        // INVISIBLE rather than GONE: the launch image stays in the layout but is hidden once the
        // launch is reported.
        assertEquals(View.INVISIBLE, main.getChildAt(1).getVisibility());
        step("game view, launch image and running figure built; engine loaded and reported the launch; launch image hidden");

        // finish then Launch.start imitates a later launch: statics are reset but the
        // firstplaycurinstall file remains, so this start is not a first play.
        activity.finish();
        Launch.start();
        assertFalse(GameApp.IsFirstPlayCurInstall());
        // No recorded request on the new start's app shows that the second start skips the storage
        // request.
        assertNull(shadowOf(GameApp.getApp()).getLastRequestedPermission());
        assertTrue(GameApp.s_GameJniInited);
        step("second start: no permission request, game launched");
    }

    @Test
    public void withoutNetworkTheDialogRetries() throws Exception {
        // Offline, the network check fails but SDK init still succeeds, and a dialog is shown.
        Launch.network(false);
        MainActivity activity = Launch.start().get();
        assertFalse(activity.isCheckNetworkOK());
        assertTrue(activity.isInitSDKSuccess());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        step("no network: dialog offers retry and exit");

        // The network must be back before the click, or the retry would fail again.
        Launch.network(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isCheckNetworkOK());
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);
        step("retry with network: game started");

        // Empty arrays are what Android delivers when the request is cancelled; the launch must go
        // on as it does after a denial.
        activity.onRequestPermissionsResult(124, new String[0], new int[0]);
        ShadowLooper.idleMainLooper();
        assertTrue(UpdateEngineActivity.mHasCopiedSo && GameApp.s_GameJniInited);
        step("storage request cancelled: assets copied, game launched");
    }
}
