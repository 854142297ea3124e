/*
 * Robolectric tests that start the game through Launch and drive what the shell offers the engine.
 * They cover local alarm notifications from JSON, the in-app web page and external browser, HTTP
 * POST, and camera and gallery capture. They also cover dialogs with text input, the loading
 * animation, device readings, launch music with the exit flow, and permission, language and crash
 * logging. Results bound for the engine are read from Launch.engineCalls and polled with
 * LocalServer.await, since they may arrive after the call returns. State a test changes that
 * outlives it, such as the alarm suffix or the default uncaught-exception handler, is restored in
 * a finally block.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltator.th.Launch;
import com.seltator.th.MainActivity;
import com.seltator.th.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** What the game shell offers the engine and the player once the game runs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    /**
     * Idles the main looper first, so a dialog posted to the handler is shown before the latest
     * one is fetched.
     */
    private static AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void localNotifications() throws Exception {
        MainActivity game = Launch.launchGame();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // Three rejected inputs: an empty message, text that is not JSON, and a non-numeric time.
        // None of them may schedule an alarm.
        LocalNotificationManager.addAlarmWithJson("{\"ltimemilsec\":\"1000\",\"alarmid\":\"5\",\"msg\":\"\"}");
        LocalNotificationManager.addAlarmWithJson("not json");
        LocalNotificationManager.addAlarmWithJson("{\"ltimemilsec\":\"soon\",\"alarmid\":\"5\",\"msg\":\"Energy\"}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        LocalNotificationManager.addAlarmWithJson("{\"ltimemilsec\":\"1000\",\"alarmid\":\"5\",\"msg\":\"Energy full\"}");
        // intervalsec is given in seconds and scheduled in milliseconds, so 60 becomes the 60000
        // checked below.
        LocalNotificationManager.addRepeatingAlarmWithJson("{\"ltimemilsec\":\"2000\",\"intervalsec\":\"60\",\"alarmid\":\"6\",\"msg\":\"Daily gift\"}");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(60000, scheduled.get(1).interval);

        // Firing alarm id 5 must post notification id 5. Its title is the app name, its text is
        // the message, and its content intent reopens the game's activity class.
        alarms.fireAlarm(scheduled.get(0));
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(5);
        assertEquals(game.getString(R.string.ledo_fantasy_app_name), shadowOf(posted).getContentTitle());
        assertEquals("Energy full", shadowOf(posted).getContentText());
        assertEquals(game.getClass().getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Removing id 5 leaves only the repeating alarm for id 6.
        LocalNotificationManager.removeAlarmWithJson("{\"alarmid\":\"5\"}");
        assertEquals(1, alarms.getScheduledAlarms().size());
        LocalNotificationManager.removeAllAlarmWithJson("");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The suffix is prepended to the alarm id in the scheduled intent's action: "th" plus "7"
        // gives "th7".
        LocalNotificationManager.setAlarmSuffixWithJson("{\"suffix\":\"th\"}");
        try {
            LocalNotificationManager.addAlarmWithJson("{\"ltimemilsec\":\"1000\",\"alarmid\":\"7\",\"msg\":\"m\"}");
            assertEquals("th7", shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getAction());
        } finally {
            // The suffix outlives this test, so it is reset even when the assertion above fails.
            LocalNotificationManager.setAlarmSuffixWithJson("{\"suffix\":\"\"}");
        }
    }

    @Test
    public void webPagesBrowserAndPost() throws Exception {
        MainActivity game = Launch.launchGame();
        // The page opens in LedowebviewActivity; the test builds that activity from the intent the
        // game started.
        GameApp.loadUrlWebview("http://127.0.0.1:1/page");
        LedowebviewActivity page = Robolectric.buildActivity(LedowebviewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.ledowebView);
        assertEquals("http://127.0.0.1:1/page", shadowOf(web).getLastLoadedUrl());
        // Only back is made possible. The back, forward and reload clicks then yield one goBack,
        // no goForward and one reload.
        shadowOf(web).setCanGoBack(true);
        page.findViewById(R.id.ledowebviewBack).performClick();
        page.findViewById(R.id.ledowebviewForward).performClick();
        page.findViewById(R.id.ledowebviewReload).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(0, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        page.findViewById(R.id.ledowebviewfinish).performClick();
        assertTrue(page.isFinishing());

        // The query string is joined to the URL with "?", giving the address checked below.
        GameApp.getHttpUrl("http://127.0.0.1:1/query", "a=1&b=2");
        LedowebviewActivity query = Robolectric.buildActivity(LedowebviewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1:1/query?a=1&b=2", shadowOf((WebView) query.findViewById(R.id.ledowebView)).getLastLoadedUrl());

        // An external page opens through a plain ACTION_VIEW intent with the URL as its data.
        GameApp.lordUrlThroughBrowser("http://127.0.0.1:1/site");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:1/site"), view.getData());

        try (LocalServer server = new LocalServer()) {
            server.answer("/form", 200, "ok");
            // The body must reach the server unchanged; its percent-escapes are neither decoded
            // nor escaped again.
            GameApp.postHttpUrl(server.url("/form"), "name=%E5%90%8D&x=1");
            LocalServer.Hit hit = server.next();
            assertEquals("POST", hit.method);
            assertEquals("name=%E5%90%8D&x=1", hit.body);
        }
    }

    @Test
    public void cameraAndPhotoReachTheEngine() throws Exception {
        MainActivity game = Launch.launchGame();
        // CameraActivity asks for an image capture for result. A 4x4 bitmap returned in the "data"
        // extra must be saved as a non-empty camera.png.
        GameApp.takePicture();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera.get()).getNextStartedActivityForResult().intent.getAction());
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(camera.get()).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, shot);
        File picture = new File(GameApp.getFileOutDir(), "camera.png");
        assertTrue(picture.length() > 0);
        assertTrue(camera.get().isFinishing());

        File source = new File(GameApp.getFileOutDir(), "gallery.jpg");
        // Three bytes written here and picked from the gallery must arrive byte for byte as a
        // 3-byte photo.png.
        Files.write(source.toPath(), new byte[] {7, 7, 7});
        GameApp.takePhoto();
        ActivityController<CameraActivity> gallery = Robolectric.buildActivity(CameraActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Intent pick = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(gallery.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        assertEquals(3, new File(GameApp.getFileOutDir(), "photo.png").length());

        GameApp.takePhoto();
        ActivityController<CameraActivity> cancelled = Robolectric.buildActivity(CameraActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // A cancelled pick only finishes the page: the last two engine calls are still the two
        // picture results, so the cancel added none.
        shadowOf(cancelled.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.get().isFinishing());
        assertTrue(LocalServer.await(() -> Launch.engineCalls().size() >= 2));
        String[] declared = game.getPackageManager().getPackageInfo(game.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Capture goes through the system camera intent, and the manifest must not request the
        // CAMERA permission.
        assertFalse(List.of(declared).contains(Manifest.permission.CAMERA));
        assertEquals(List.of("onPictureResult " + picture.getPath(), "onPictureResult " + new File(GameApp.getFileOutDir(), "photo.png").getPath()),
                Launch.engineCalls().subList(Launch.engineCalls().size() - 2, Launch.engineCalls().size()));
    }

    @Test
    public void dialogsAndTextInput() throws Exception {
        Launch.launchGame();
        IcefireHelper.showDialog("Notice", "Server busy");
        AlertDialog dialog = latestDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("Server busy", shadowOf(dialog).getMessage().toString());

        // With these arguments the field must be numeric, masked and ending in Done, and it caps
        // input at five characters. Typing seven digits keeps "12345", which the OK button sends
        // to the engine.
        IcefireHelper.showEditTextDialog("PIN", "", 2, 0, 1, 5);
        AlertDialog input = latestDialog();
        EditText text = (EditText) shadowOf(input).getView();
        assertEquals(InputType.TYPE_CLASS_NUMBER, text.getInputType() & InputType.TYPE_MASK_CLASS);
        assertTrue(text.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(EditorInfo.IME_ACTION_DONE, text.getImeOptions());
        text.setText("1234567");
        assertEquals("12345", text.getText().toString());
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LocalServer.await(() -> Launch.engineCalls().contains("onEditTextResult 12345")));

        // With the other argument set, the field must be an e-mail text field and shown in clear.
        IcefireHelper.showEditTextDialog("Mail", "", 1, 1, 0, 0);
        EditText mail = (EditText) shadowOf(latestDialog()).getView();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                mail.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        assertFalse(mail.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /**
     * Finds the loading image by position: the third child of the first view under the content
     * frame. A layout reorder breaks this lookup.
     */
    private static ImageView runView(MainActivity game) {
        ViewGroup main = (ViewGroup) ((FrameLayout) game.findViewById(android.R.id.content)).getChildAt(0);
        return (ImageView) main.getChildAt(2);
    }

    @Test
    public void loadingAnimation() throws Exception {
        MainActivity game = Launch.launchGame();
        ImageView run = runView(game);
        // The background is null until the image is shown. Showing it installs a looping
        // AnimationDrawable.
        assertNull(run.getBackground());
        game.setRunImageVisible(true);
        ShadowLooper.idleMainLooper();
        assertFalse(((AnimationDrawable) run.getBackground()).isOneShot());

        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        // Both touches sit one pixel above the bottom edge, and only a touch left of the
        // right-hand line switches the animation to one-shot. With widthPixels 480 and density
        // 1.5, right is 480 - 90 = 390, so x 391 keeps it looping and x 389 switches it.
        int right = metrics.widthPixels - (int) (60 * metrics.density);
        int bottom = metrics.heightPixels - (int) (10 * metrics.density);
        game.touchBegin(right + 1, bottom - 1);
        ShadowLooper.idleMainLooper();
        assertFalse(((AnimationDrawable) run.getBackground()).isOneShot());
        game.touchBegin(right - 1, bottom - 1);
        ShadowLooper.idleMainLooper();
        assertTrue(((AnimationDrawable) run.getBackground()).isOneShot());
        // One second after the switch, the animation must be looping again.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(((AnimationDrawable) run.getBackground()).isOneShot());

        // Hiding the image removes the background entirely.
        game.setRunImageVisible(false);
        ShadowLooper.idleMainLooper();
        assertNull(run.getBackground());
    }

    @Test
    public void deviceValues() throws Exception {
        MainActivity game = Launch.launchGame();
        // The broadcast reports level 90 on a 200 scale with AC power. Both getBatteryAvaliable
        // and the engine callback must yield 1045.
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90).putExtra("scale", 200)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC));
        ShadowLooper.idleMainLooper();
        assertEquals(1045, AndroidSystemInfo.getBatteryAvaliable());
        assertTrue(LocalServer.await(() -> Launch.engineCalls().contains("onBatteryPowerChange 1045")));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1610612736 bytes / 1048576 = 1536, so free memory is reported in whole mebibytes.
        memory.availMem = 1610612736L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(1536, game.getCurFreeMemSize());
        assertEquals("WIFI", game.getCurNetWorkType());
        // Wi-Fi is reported while Launch's network is up, and "no connection" once it is turned
        // off.
        Launch.network(false);
        assertEquals("no connection", game.getCurNetWorkType());
        shadowOf(((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("02:00:00:00:00:01");
        assertEquals("02:00:00:00:00:01", game.getMacAddress());

        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, game.getScreenResolution());
        assertEquals(String.valueOf(metrics.widthPixels), game.getScreenWidthInfo());
        assertEquals(String.valueOf(metrics.heightPixels), game.getScreenHeightInfo());
        // The proxy answers every GL10 call with "Test GPU", so whichever GL string the renderer
        // reads in onSurfaceCreated becomes the GPU name.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> "Test GPU");
        GameApp.mView.mlordrender.onSurfaceCreated(gl, null);
        assertEquals("Test GPU", game.getGPUName());
    }

    /**
     * Reads the private m_player of the launch music through reflection; a null result means the
     * player has been released.
     */
    private static MediaPlayer launchMusic() throws Exception {
        Field player = IcefireMusic.class.getDeclaredField("m_player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(GameApp.getLaunchBGMp3());
    }

    @Test
    public void launchMusic_exitAndBackKey() throws Exception {
        // Launch.start is used instead of launchGame so the game stays at the launch stage, where
        // the music plays. Pause stops it and resume restarts it.
        Launch.network(true);
        ActivityController<MainActivity> controller = Launch.start();
        MainActivity game = controller.get();
        assertTrue(launchMusic().isPlaying());
        controller.pause();
        assertFalse(launchMusic().isPlaying());
        controller.resume();
        assertTrue(launchMusic().isPlaying());
        // At this stage the back key is consumed without opening the exit dialog.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A permission result whose entry is 0, which is PackageManager.PERMISSION_GRANTED,
        // releases the launch music.
        game.onRequestPermissionsResult(124, new String[] {""}, new int[] {0});
        assertNull(launchMusic());

        // Back press and ShowOriginalExitWnd both show the same exit confirmation with the tip,
        // yes and no texts. The no button only dismisses it.
        game.onBackPressed();
        AlertDialog exit = latestDialog();
        assertEquals(game.getString(R.string.exittip), shadowOf(exit).getMessage().toString());
        assertEquals(game.getString(R.string.exityes), exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(game.getString(R.string.exitno), exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.ShowOriginalExitWnd();
        assertEquals(game.getString(R.string.exittip), shadowOf(latestDialog()).getMessage().toString());

        // With music set to "1" in the soundsetting file, the next start must create no launch
        // player.
        Properties silent = new Properties();
        silent.put("music", "1");
        com.dorrolin.fantasy.update.Utils.saveConfig(GameApp.getAssetsOutDir() + "/soundsetting", silent);
        game.finish();
        Launch.start();
        assertNull(launchMusic());
    }

    @Test
    public void permissionLanguageAndCrashLog() throws Exception {
        MainActivity game = Launch.launchGame();
        // The RECORD_AUDIO request goes out with request code 0.
        GameApp.verifyRecordAudioPermission();
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(game).getLastRequestedPermission().requestCode);

        ShadowLog.clear();
        // A configuration change on the application must log exactly one AppFame line,
        // "setAppFameLanguage 5".
        game.getApplication().onConfigurationChanged(new Configuration());
        assertEquals(List.of("setAppFameLanguage 5"), Launch.logs("AppFame"));

        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        // A recording handler is installed first, so the crash handler chains to it instead of
        // ending the test run.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        try {
            CrashHandler.getInstance().init();
            RuntimeException boom = new RuntimeException("boom");
            // The crash must be passed on as the same Throwable and also written to a file under
            // crash that contains the exception line.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, passedOn[0]);
            File[] logs = new File(GameApp.getFileOutDir(), "crash").listFiles();
            assertNotNull(logs);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("java.lang.RuntimeException: boom"));
        } finally {
            // The default handler is process-wide state, so the earlier one is restored whatever
            // happens above.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
