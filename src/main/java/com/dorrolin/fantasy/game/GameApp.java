/*
 * Runs the game's main activity from launch to gameplay. onCreate turns away a second launch in
 * the same process, records per-install flags in property files, starts crash reporting, launch
 * music and battery monitoring, and then posts startup work to mHandler. Later the update engine
 * is shown; when it ends, the game view, renderer and native library are built. While the update
 * engine runs, lifecycle callbacks are passed to it; after that they go to the native library on
 * the GL thread, once the native libraries are copied. Static fields hold the live instance,
 * handler and view so that static bridge methods (purchase, share, web, camera, HTTP) can reach
 * them.
 */
package com.dorrolin.fantasy.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;


/**
 * Abstract base activity: subclasses supply the platform SDK hooks declared below. It also
 * implements the helper listener, so IcefireHelper can ask it for dialogs, text input and
 * GL-thread work.
 */
@SuppressLint("NewApi")
public abstract class GameApp extends Activity implements IcefireHelper.IcefireHelperListener {
    /**
     * Set only by a first, non-duplicate onCreate and null before that; the static bridges check
     * it and fall back to defaults when it is null.
     */
    private static GameApp m_gameApp = null;
    /**
     * Created in onCreate before initializeApplication, which posts to it at once; every message
     * sender here assumes it is non-null.
     */
    public static IcefireHandler mHandler;
    /**
     * Built lazily in initializeGame and static, so later calls reuse the same view instead of
     * making a new one.
     */
    public static GameView mView;
    /**
     * Gates the immersive full-screen flags; onCreate clears it only when platform_suffix is
     * "youk".
     */
    public static boolean s_bNeedHideDevVirtualKey = true;
    /**
     * The battery receiver forwards changes to native code only while this is true.
     */
    public static boolean s_GameJniInited = false;
    /**
     * Plays the launch music; it is created in onCreate and stopped and ended in
     * onUpdateEngineEnded.
     */
    private static IcefireMusic m_launchBGMp3;
    /**
     * Cache for getFileOutDir; null or empty means it has not been resolved yet.
     */
    private static String s_strFileOutDir = "";
    private static boolean s_bHasInitLedoCrashSDK = false;
    private static boolean s_bHasInitPlayerAnalyzerSDK = false;
    /**
     * Cache for checkFirstPlayGameCurInstall, so the property file is read at most once per
     * process; s_iFirstPlayCurInstall holds the same answer as 1 or 0.
     */
    private static boolean s_hasCheckFirstPlayCurInstall = false;
    private static boolean s_bIsFirstPlayCurInstall = false;
    public static int s_iFirstPlayCurInstall = 0;
    /**
     * Static, so it lives as long as the process: any later onCreate in the same process is
     * treated as a duplicate and finishes.
     */
    protected static boolean sHasLaunched = false;
    /**
     * A boxed flag that `== false` unboxes; set on the first onCreate so crash reporting is set up
     * once per process.
     */
    public static Boolean m_isCrashReportInit = Boolean.valueOf(false);

    /**
     * Set by Purchase from its callback URL argument and kept statically, not placed in the intent
     * extras.
     */
    public static String g_payCallbackURL = "";

    /**
     * Returns 0 for every id.
     */
    public int getUpdateResourceId(String id) {
        return 0;
    }

    /**
     * Returns null until the first accepted onCreate has run.
     */
    public static GameApp getApp() {
        return m_gameApp;
    }

    /**
     * True on a duplicate instance; each lifecycle override checks it and skips its own work.
     */
    protected boolean needFinish = false;
    /**
     * The static purchaseWithJson, socialShareWithJson, sChargeSucc and
     * transferExtendDataToSDKJsonStr wrappers forward to these hooks on the live instance.
     */
    protected abstract Class<?> getUpdateResourceClass();
    protected abstract void initializeSDK();
    protected abstract void submitExtendDataToSDKJsonStr(String strJsonValue);
    protected abstract int purchaseWithJsonStrParam(String strJsonValue);
    protected abstract int socialShareWithJsonParam(String strJsonValue);
    protected abstract  void CheckAndShowNetworkDialog();
    protected abstract int sChargeSuccStrParam(String strJsonValue);
    /**
     * Returns "0" from early in onCreate until channel_id is read from resources further down in
     * onCreate.
     */
    public String getChannelId(){
        return m_channelID;
    }

    public static IcefireMusic getLaunchBGMp3(){
        return m_launchBGMp3;
    }
    /**
     * Call only after onCreate has set the instance: the fallback branch calls getApp() without a
     * null check. The resolved path is cached, so later calls return it without touching the file
     * system.
     */
    public static String getFileOutDir()
    {
        if(s_strFileOutDir == null || s_strFileOutDir.equals(""))
        {
            // getExternalFilesDir returns null when shared storage is not available, so
            // app-private internal storage is used instead.
            if(GameApp.getApp() != null && GameApp.getApp().getExternalFilesDir(null) != null)
            {
                File fileDir = GameApp.getApp().getExternalFilesDir(null);
                s_strFileOutDir =  fileDir.getAbsolutePath();
            }
            else
            {
                File fileDir = GameApp.getApp().getFilesDir();
                s_strFileOutDir =  fileDir.getAbsolutePath();
            }
        }
        return s_strFileOutDir;
    }


    public static void LogForLedoCrashSDK(String strlog)
    {
    }

    /**
     * Reads the played key from firstplaycurinstall. "yes" means this install has run before;
     * anything else counts as a first run, and played=yes is written so the next launch reads
     * false.
     */
    private void checkFirstPlayGameCurInstall()
    {
        if(s_hasCheckFirstPlayCurInstall == false)
        {
            // Defaults to first play, so a missing file, missing key or failed load all count as a
            // first run.
            boolean bFirstPlayCurIns = true;
            try {
                Properties  firstplaycurinstallprop = com.dorrolin.fantasy.update.Utils.loadConfig(GameApp.getFileOutDir()+"/firstplaycurinstall");
                if(firstplaycurinstallprop != null)
                {
                    Object strPlayedFlag = firstplaycurinstallprop.get("played");
                    if(strPlayedFlag != null)
                    {
                        // Any value other than "yes" keeps the first-play answer.
                        if(((String)strPlayedFlag).equals("yes"))
                        {
                            bFirstPlayCurIns =  false;
                        }
                        else
                        {
                            bFirstPlayCurIns =  true;

                        }
                    }
                }
                // The saved Properties is new and holds only played=yes.
                if(bFirstPlayCurIns == true)
                {
                    Properties newfirstplaycurinstallprop = new Properties();
                    newfirstplaycurinstallprop.put("played", "yes");
                    com.dorrolin.fantasy.update.Utils.saveConfig(GameApp.getFileOutDir()+"/firstplaycurinstall",newfirstplaycurinstallprop);
                }
            } catch (Exception e) {
                // On failure the current value of bFirstPlayCurIns is kept and still cached below,
                // so a broken file does not trigger a retry in this process.
                e.printStackTrace();
            }
            // Example: the file holds played=yes, so the flag is false and s_iFirstPlayCurInstall
            // becomes 0.
            s_bIsFirstPlayCurInstall = bFirstPlayCurIns;
            if(s_bIsFirstPlayCurInstall == true)
            {
                s_iFirstPlayCurInstall = 1;
            }
            else
            {
                s_iFirstPlayCurInstall = 0;
            }
            // Set even after an exception, so the check runs once per process.
            s_hasCheckFirstPlayCurInstall = true;
        }
    }

    /**
     * Returns false until checkFirstPlayGameCurInstall has run in onCreate.
     */
    public static boolean IsFirstPlayCurInstall()
    {
        return s_bIsFirstPlayCurInstall;
    }
    /**
     * The same answer as IsFirstPlayCurInstall, as an int: 1 for a first run, 0 otherwise.
     */
    public static int IsFirstPlayGame(){
        return  s_iFirstPlayCurInstall;
    }
    private void checkHasEnterGameSceneCurInstall()
    {
        try {
            Properties  hasenterscenecurinstallprop = com.dorrolin.fantasy.update.Utils.loadConfig(GameApp.getFileOutDir()+"/enterscenecurinstall");
            if(hasenterscenecurinstallprop != null)
            {
                Object strHasEnterFlag = hasenterscenecurinstallprop.get("hasenter");
                if(strHasEnterFlag != null)
                {
                    ((String)strHasEnterFlag).equals("yes");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * While true, onCreate does not call initializeSDK.
     */
    protected boolean delayInitSDk = true;
    private String m_channelID;
    /**
     * Starts true and is read from the soundsetting file in onCreate; onResume resumes the launch
     * music only when it is set.
     */
    boolean bMusicEnable = true;

    /**
     * Also marks whether the receiver is already registered: monitorBatteryState does nothing once
     * this is non-null.
     */
    private IntentFilter batteryLevelFilter;
    private BroadcastReceiver batteryRcvr;
    /**
     * Registers one receiver per instance, and onDestroy unregisters it. BATTERY_CHANGED is a
     * sticky broadcast, so the current level arrives right after registration.
     */
    private void monitorBatteryState(){
        if (batteryLevelFilter == null) {
            batteryRcvr = new BroadcastReceiver () {
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals ("android.intent.action.BATTERY_CHANGED")) {
                        int rawlevel = intent.getIntExtra("level", -1);
                        int scale = intent.getIntExtra("scale", -1);
                        // "plugged" is 0 on battery; only AC and USB count as charging here, so
                        // other plug types report a plain level.
                        int status = intent.getIntExtra("plugged", -1);
                        boolean isCharging = status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB;

                        // Skips the update when the extras are missing (-1) or the scale is 0,
                        // which also avoids dividing by zero.
                        if (rawlevel >= 0 && scale > 0) {
                            // Integer percentage, truncated: raw 45 of scale 100 gives 45, raw 3
                            // of scale 4 gives 75, and a charging device at 45 reports 1045.
                            int level = rawlevel * 100 / scale;
                            // values above 1000 mark a charging device
                            if (isCharging) level += 1000;
                            AndroidSystemInfo.setBatteryAvaliable(level);
                        }
                    }
                    // Native code is reached only after the libraries are copied, the view exists
                    // and JNI is initialised; queueEvent runs the call on the GL thread.
                    if(UpdateEngineActivity.mHasCopiedSo && GameApp.mView != null && GameApp.s_GameJniInited){
                        mView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("GameApp:","call jnilib onResume at thread "+Thread.currentThread().getId());
                                GameJNILib.onBatteryPowerChange(AndroidSystemInfo.getBatteryAvaliable());
                            }
                        });
                    }
                }
            };
            batteryLevelFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");

            registerReceiver(batteryRcvr, batteryLevelFilter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("GameApp:", "onCreate called");
        // A second onCreate in the same process finishes at once, but still calls super.onCreate
        // below, since the framework throws if an activity's onCreate skips super.
        if(!sHasLaunched)
        {
            sHasLaunched = true;
            needFinish = false;
        }
        else{
            needFinish = true;
            finish();
        }
        super.onCreate(savedInstanceState);
        if(!needFinish)
        {
            // Must come before the first-play checks and resource reads, which go through getApp()
            // and getFileOutDir().
            m_gameApp = this;
            SystemUIUtil.setActivity(m_gameApp);
            m_channelID = "0";
            checkFirstPlayGameCurInstall();
            checkHasEnterGameSceneCurInstall();
            if(getApp().getString(R.string.platform_suffix).equals("youk")){
                s_bNeedHideDevVirtualKey = false;
            }
            else {
                s_bNeedHideDevVirtualKey = true;
            }


            // Crash reporting starts once per process and is tagged with platform_suffix as the
            // app channel.
            if(m_isCrashReportInit==false) {
                m_isCrashReportInit = true;
                String strPublisher = getApp().getString(R.string.platform_suffix);
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
                strategy.setAppChannel(strPublisher);

                CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
            }
            LocalNotificationManager.init(this);


            if(s_bHasInitPlayerAnalyzerSDK == false)
            {
                s_bHasInitPlayerAnalyzerSDK = true;
            }

            FlurryManager.checkFirstInstall();
            FlurryManager.LogEvent("EVENT_APPONCREATE");
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init();
            m_launchBGMp3 = new IcefireMusic(this);
            // In soundsetting, music="0" turns music on and any other value turns it off; a
            // missing file or key leaves it on.
            String file = getAssetsOutDir() + "/soundsetting";
            Properties prop = com.dorrolin.fantasy.update.Utils.loadConfig(file);
            if (prop != null) {
                String open_music = (String) prop.get("music");
                if (open_music != null) {
                    bMusicEnable = open_music.equals("0");
                }
            }
            if(bMusicEnable){
                m_launchBGMp3.playBackgroundMusic("select.mp3", true);
            }
            else{
                m_launchBGMp3.stopBackgroundMusic();
            }

            // The handler must exist before initializeApplication below, which posts to it right
            // away.
            mHandler = new IcefireHandler(this);
            JniProxy.currentActivity = this;
            m_channelID = getString(R.string.channel_id);
            // Window features must be requested before content is set; initializeGame calls
            // setContentView later.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(!delayInitSDk) {
                getApp().initializeSDK();
            }
            initializeApplication();
            monitorBatteryState();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Hides the bars again each time system UI visibility changes, for example after the
            // user swipes them in.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && s_bNeedHideDevVirtualKey == true)
            {
                this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() {
                    public void onSystemUiVisibilityChange(int arg0) {
                        GameApp.getApp().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                });
            }

        }
    }



    /**
     * Static, like mView, so the launch image and loading animation are built once and reused by
     * later calls.
     */
    private static ImageView m_launchView = null;
    private static ImageView m_loadingRunView = null;
    private static AnimationDrawable m_bearRunanim = null;

    /**
     * In dp, converted by dpi2px; used both to place the loading animation and by touchBegin's hit
     * test, so both must change together.
     */
    private static final int RUNVIEW_MARGIN_RIGHT = 60;
    private static final int RUNVIEW_MARGIN_BOTTOM = 10;


    /**
     * The callback URL goes into g_payCallbackURL; the order, product id and amount go as extras
     * to the LedoGooglePlayPay activity.
     */
    public void Purchase(String gameorder, String purchaseId, String payCallbackURL,String amount){
        g_payCallbackURL = payCallbackURL;
        Intent ln = new Intent(GameApp.getApp(), LedoGooglePlayPay.class);
        ln.putExtra("gameorder", gameorder);
        ln.putExtra("purchaseId", purchaseId);
        ln.putExtra("amount", amount);
        GameApp.getApp().startActivity(ln);
    }

    /**
     * Posts message 4 to mHandler; onCreate calls it after the handler is created.
     */
    public void initializeApplication(){
        Message msg = new Message();
        msg.what = 4;
        mHandler.sendMessage(msg);
    }

    /**
     * Startup gates: isMeetStartGameCondition is true only once the network check, the splash and
     * the SDK init have all set their flags.
     */
    private boolean m_isCheckNetworkOK = false;
    private boolean m_isSplashEnd = false;
    private boolean m_isInitSDKSucceed = false;
    private boolean m_isUpdateEngineStart = false;
    public boolean isCheckNetworkOK(){return m_isCheckNetworkOK;}
    public boolean isSplashEnd(){return m_isSplashEnd;}
    public boolean isInitSDKSuccess(){return m_isInitSDKSucceed;}
    public void setCheckNetworkOKFlag(boolean bFlag)   {m_isCheckNetworkOK = bFlag;}
    public void setSplashEndFlag(boolean bFlag){m_isSplashEnd = bFlag;}
    public void setInitSDKSucceedFlag(boolean bFlag){m_isInitSDKSucceed = bFlag;}
    public boolean isMeetStartGameCondition(){return m_isCheckNetworkOK && m_isSplashEnd && m_isInitSDKSucceed;}
    /**
     * While m_isUpdateEngineStart is set, onResume, onPause and onDestroy forward to the update
     * engine activity instead of the game.
     */
    public void startGame(){
        Log.d("GameApp:", "gameapp start updateengine plz");
        UpdateEngineActivity.CreateUpdateEngineActivity().showUpdateEngineView();
        m_isUpdateEngineStart = true;
    }

    /**
     * Clears the update-engine state, stops and ends the launch music, drops the window
     * background, and then builds the game view.
     */
    public void onUpdateEngineEnded(){
        Log.d("gameapp", "initialize game!");
        m_isUpdateEngineStart = false;
        getLaunchBGMp3().stopBackgroundMusic();
        getLaunchBGMp3().end();
        getApp().getWindow().setBackgroundDrawable(null);
        initializeGame();
    }

    /**
     * Sets a new RelativeLayout as content and adds a full-screen game view, a launch image over
     * it and a 120dp loading animation at the bottom right. Then it attaches a renderer and text
     * input if missing, sets up IcefireHelper and loads the native library.
     */
    private void initializeGame(){
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        RelativeLayout mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);

        // Created at most once per process.
        if (mView == null)
        {
            mView = new GameView(getApplication());
            LayoutParams lp1 = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            mainLayout.addView(mView, lp1);
        }
        if (m_launchView == null)
        {
            m_launchView = new ImageView(this);
            m_launchView.setImageResource(R.drawable.ledo_fantasy_gamelaunch);
            m_launchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp1 = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            mainLayout.addView(m_launchView, lp1);
        }
        if (m_loadingRunView == null)
        {
            m_loadingRunView = new ImageView(this);
            m_loadingRunView.setBackgroundResource(R.anim.loading);
            m_loadingRunView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A square of 120dp; at density 2.0 this is 240px, with a right margin of 120px and a
            // bottom margin of 20px.
            LayoutParams lp1 = new LayoutParams(dpi2px(120), dpi2px(120));
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp1.setMargins(0, 0, dpi2px(RUNVIEW_MARGIN_RIGHT), dpi2px(RUNVIEW_MARGIN_BOTTOM));

            mainLayout.addView(m_loadingRunView, lp1);
            // The cast needs R.anim.loading to be an animation-list drawable.
            m_bearRunanim=(AnimationDrawable)m_loadingRunView.getBackground();
            m_bearRunanim.start();
        }
        // The renderer and edit text are attached only when the view has none yet.
        if (!mView.hasLordRenderer())
        {
            mView.setLordRenderer(new LordRender(getApplication()));
        }
        if (!mView.hasIcefireEditText())
        {
            ViewGroup.LayoutParams edittext_layout_params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            IcefireEditText edittext = new IcefireEditText(this);
            edittext.setLayoutParams(edittext_layout_params);
            mView.setIcefireEditText(edittext);
        }
        IcefireHelper.init(this,this);
        GameJNILib.loadLib();
    }

    /**
     * Guards touchBegin and clickRunView so they do nothing while the loading animation is hidden.
     */
    private boolean m_LoadingViewVisible = true;

    /**
     * Multiplies by display density and truncates: 60dp at density 1.5 gives 90px, and at 2.0
     * gives 120px.
     */
    private int dpi2px(int dp)
    {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        return  (int)(dp * density);
    }

    /**
     * Posts message 5 to mHandler.
     */
    public void onGameLaunched(){
        Message msg = new Message();
        msg.what = 5;
        mHandler.sendMessage(msg);
    }
    /**
     * Posts message 9 to mHandler.
     */
    public void onStartGame()
    {
        Message msg = new Message();
        msg.what = 9;
        mHandler.sendMessage(msg);
    }
    /**
     * Needs initializeGame to have run, since it dereferences the launch view and animation
     * without null checks.
     */
    public void hideLaunchView()
    {
        m_launchView.setVisibility(View.INVISIBLE);
        // Resource id 0 removes the background, which is where the animation is drawn.
        m_loadingRunView.setBackgroundResource(0);
        m_LoadingViewVisible = false;
        m_bearRunanim.setVisible(false, true);
    }
    /**
     * Posts message 6 to show or 7 to hide; it sends nothing before initializeGame has built the
     * view.
     */
    public void setRunImageVisible(boolean visible)
    {
        if(m_loadingRunView != null)
        {
            Message msg = new Message();
            if (visible)
                msg.what = 6;
            else
                msg.what = 7;
            mHandler.sendMessage(msg);
        }
    }
    /**
     * Clears the background, so showRunView must reload the animation resource rather than just
     * restart it.
     */
    public void hideRunView()
    {
        m_LoadingViewVisible = false;
        m_bearRunanim.setVisible(false, true);
        m_loadingRunView.setBackgroundResource(0);
    }
    /**
     * Loads the loading animation again and takes the new drawable, because hideRunView dropped
     * the old one.
     */
    public void showRunView()
    {
        m_LoadingViewVisible = true;
        m_loadingRunView.setBackgroundResource(R.anim.loading);
        m_bearRunanim=(AnimationDrawable)m_loadingRunView.getBackground();

        m_bearRunanim.start();
    }
    /**
     * Hit-tests against where the layout places the animation, worked out from screen size rather
     * than the view's own position. At 1920x1080 and density 2, it hits for x between 1560 and
     * 1800 and y between 820 and 1060, edges excluded. A hit posts message 8.
     */
    public void touchBegin(int x, int y)
    {
        if (m_loadingRunView != null && m_LoadingViewVisible){
            LayoutParams layout = (LayoutParams) m_loadingRunView.getLayoutParams();
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int screenwidth = metric.widthPixels;
            int screenheight = metric.heightPixels;
            if (x > (screenwidth - dpi2px(RUNVIEW_MARGIN_RIGHT) - layout.width) &&
                    x < (screenwidth - dpi2px(RUNVIEW_MARGIN_RIGHT))&&
                    y > (screenheight - dpi2px(RUNVIEW_MARGIN_BOTTOM) - layout.height)&&
                    y < (screenheight - dpi2px(RUNVIEW_MARGIN_BOTTOM)))
            {
                Message msg = new Message();
                msg.what = 8;
                mHandler.sendMessage(msg);
            }
        }
    }
    /**
     * Stops the running animation, swaps in the loadingtouch animation and starts it, then polls
     * until it reaches its last frame.
     */
    public void clickRunView(){
        if(m_LoadingViewVisible){
            m_bearRunanim = (AnimationDrawable)m_loadingRunView.getBackground();
            m_bearRunanim.stop();
            m_loadingRunView.setBackgroundResource(R.anim.loadingtouch);
            m_bearRunanim=(AnimationDrawable)m_loadingRunView.getBackground();
            m_bearRunanim.start();
            CheckAnimDone();
        }
    }

    /**
     * Polls every 50 ms through a Handler on the calling thread's looper. When the current frame
     * is the last one it posts message 6; otherwise it schedules itself again. Hiding the view
     * stops the polling at the next check.
     */
    private void CheckAnimDone(){
        if (m_LoadingViewVisible) {
            AnimationDrawable anim =(AnimationDrawable)m_loadingRunView.getBackground();
            int CheckInterval = 50;
            Handler h = new Handler();
            h.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Compares frame drawables by identity, so it fires only when the animation is
                    // showing its final frame.
                    if(anim.getCurrent() == anim.getFrame(anim.getNumberOfFrames()-1))
                    {
                        Message msg = new Message();
                        msg.what = 6;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        CheckAnimDone();
                    }
                }

            }, CheckInterval);

        }
    }
    /**
     * Calls Activity.onPause directly, skipping this class's onPause override and its music and
     * native pause work.
     */
    protected void parentPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!needFinish)
        {
            Log.e("GameApp:", "onStart called");
        }
    }


    /**
     * A duplicate instance skips the stop event.
     */
    @Override
    protected void onStop() {
        Log.d("GameApp:", "onStop called");

        super.onStop();
        if(!needFinish){
            FlurryManager.LogEvent("EVENT_GAMEAPP_ONSTOP", true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(needFinish)return;
    }

    /**
     * During the update engine, resume goes to it; otherwise the launch music resumes if enabled
     * and native onResume runs on the GL thread once the libraries are copied. Immersive flags are
     * set again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(!needFinish) {
            if(m_isUpdateEngineStart){
                UpdateEngineActivity.getUpdateEngineActivity().onResume();
            }
            else{
                Log.i("GameApp:", "onResume called");
                if (bMusicEnable) {
                    m_launchBGMp3.resumeBackgroundMusic();
                }
                // This branch uses mView without a null check, so it relies on mView already being
                // built by the time mHasCopiedSo is set.
                if(UpdateEngineActivity.mHasCopiedSo){
                    mView.queueEvent(new Runnable() {
                                         @Override
                                         public void run() {
                                             Log.d("GameApp:","call jnilib onResume at thread "+Thread.currentThread().getId());
                                             GameJNILib.onResume();
                                         }
                                     }
                    );
                }
            }
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && s_bNeedHideDevVirtualKey == true){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

    }

    /**
     * Mirrors onResume: it pauses the update engine while that runs, and otherwise pauses the
     * launch music and native code on the GL thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!needFinish) {
            Log.i("GameApp:", "onPause called");
            if(m_isUpdateEngineStart){
                UpdateEngineActivity.getUpdateEngineActivity().onPause();
            }
            else{
                m_launchBGMp3.pauseBackgroundMusic();
                if(UpdateEngineActivity.mHasCopiedSo){
                    mView.queueEvent(new Runnable() {
                                         @Override
                                         public void run() {
                                             GameJNILib.onPause();
                                         }
                                     }
                    );
                }
            }
            Log.w("onPause", "");

        }
    }

    /**
     * A duplicate instance skips cleanup, which matches its never having registered the battery
     * receiver or set up the JNI proxy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!needFinish)
        {
            Log.i("GameApp:", "onDestroy called");
            if(m_isUpdateEngineStart){
                UpdateEngineActivity.getUpdateEngineActivity().onDestroy();
            }
            FlurryManager.LogEvent("EVENT_GAMEAPP_ONDESTROY", true);

            JniProxy.release();
            FlurryManager.EndSession(this);
            // Null when monitorBatteryState never ran.
            if (batteryRcvr != null){
                unregisterReceiver(batteryRcvr);
            }
        }
    }

    /**
     * Stops the launch music whenever the system saves state, so it does not keep playing after
     * this point.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        m_launchBGMp3.stopBackgroundMusic();
        super.onSaveInstanceState(outState);
        Log.i("GameApp:", "OnSaveInstanceState called");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("GameApp:", "OnRestoreInstanceState called");
    }

    /**
     * If the platform exit flag is set, Back goes to the platform exit screen and then to default
     * handling. Otherwise Back is consumed while mView is still null, that is, before
     * initializeGame.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(JniProxy.usePlatformExitAfterOnKeyDownBackPressEvent)
                JniProxy.showExitScreenAfterOnKeyDownBackPressEvent(event);
            else{
                if(mView == null)
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a confirmation that cannot be cancelled: "yes" releases the JNI proxy, finishes the
     * activity and exits the process; "no" only closes the dialog.
     */
    public void ShowOriginalExitWnd() {
        AlertDialog.Builder exitGame = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        exitGame.setMessage(getString(R.string.exittip));
        exitGame.setPositiveButton(getString(R.string.exityes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JniProxy.release();
                GameApp.getApp().finish();
                System.exit(0);
            }
        });
        exitGame.setNegativeButton(getString(R.string.exitno), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        exitGame.setCancelable(false);
        exitGame.create().show();
    }

    /**
     * Replaces the default finish with the same exit confirmation, using the default theme and
     * without releasing the JNI proxy before exiting.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder exitGame = new AlertDialog.Builder(GameApp.getApp());
        exitGame.setMessage(getApp().getString(R.string.exittip));
        exitGame.setPositiveButton(getApp().getString(R.string.exityes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameApp.getApp().finish();
                System.exit(0);
            }
        });
        exitGame.setNegativeButton(getApp().getString(R.string.exitno), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        exitGame.setCancelable(false);
        exitGame.create().show();
    }


    /**
     * Static bridges: each does nothing, or returns 0, while no instance exists, and otherwise
     * forwards the JSON string to the subclass hook.
     */
    public static void transferExtendDataToSDKJsonStr(String strJson) {
        if(GameApp.getApp()!=null)
            GameApp.getApp().submitExtendDataToSDKJsonStr(strJson);
    }

    public static int purchaseWithJson(String StrJson) {
        if (GameApp.getApp() != null)
            return GameApp.getApp().purchaseWithJsonStrParam(StrJson);
        return 0;
    }
    /**
     * Returns 0 whatever the hook returns.
     */
    public static int sChargeSucc(String StrJson) {
        Log.i("yongheng","sChargeSucc");
        if (GameApp.getApp() != null)
            GameApp.getApp().sChargeSuccStrParam(StrJson);
        return 0;
    }
    public static int socialShareWithJson(String strJson) {
        if (GameApp.getApp() != null)
            return GameApp.getApp().socialShareWithJsonParam(strJson);
        return 0;
    }

    /**
     * Packs every argument into an EditBoxMessage and posts it as message 2, so the input box is
     * built by mHandler and not here.
     */
    @Override
    public void showEditTextDialog(String title, String message, int inputMode,
                                   int inputFlag, int returnType, int maxLength) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = new IcefireHandler.EditBoxMessage(title, message, inputMode, inputFlag,
                returnType, maxLength);
        mHandler.sendMessage(msg);
    }

    /**
     * Needs mView, so it works only after initializeGame.
     */
    @Override
    public void runOnGLThread(Runnable pRunnable) {
        mView.queueEvent(pRunnable);
    }

    /**
     * Posts message 1 carrying the title and message text.
     */
    @Override
    public void showDialog(String pTitle, String pMessage) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = new IcefireHandler.DialogMessage(pTitle, pMessage);
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Converts availMem from bytes to whole MiB and clamps it to at least 1: 1572864000 bytes
     * gives 1500. The result is 0 only when an exception was caught.
     */
    public int getCurFreeMemSize() {
        int nResult = 0;
        try {
            ActivityManager  actMgr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo  mi = new ActivityManager.MemoryInfo();
            actMgr.getMemoryInfo(mi);

            long regFreeSize = mi.availMem / (1024*1024);
            nResult = (int)regFreeSize;

            if(nResult < 1) {
                nResult = 1;
            }

            Log.i("getCurFreeMemSize", nResult + "MByte");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Returns "" without a ConnectivityManager, "no connection" when no active network is
     * connected, "WIFI", "EDGE" or "OTHERS" by the type name, and "invalidResult" on an exception.
     */
    public String getCurNetWorkType()
    {
        String strNetworkType = "";

        ConnectivityManager connectiMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if(connectiMgr != null)
        {
            try  {
                NetworkInfo info = connectiMgr.getActiveNetworkInfo();
                if (info!=null && info.isConnected())
                {
                    if (info.getTypeName().equals("WIFI"))
                    {
                        strNetworkType = "WIFI";
                    }

                    else if(info.getTypeName().equals("EDGE"))
                    {
                        strNetworkType = "EDGE";
                    }

                    else
                    {
                        strNetworkType = "OTHERS";
                    }

                }
                else
                {
                    strNetworkType = "no connection";
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                strNetworkType = "invalidResult" ;
            }
        }

        return strNetworkType;
    }

    /**
     * Returns "" when there is no Wi-Fi manager or no connection info; otherwise it returns what
     * WifiInfo reports.
     */
    public String getMacAddress()
    {
        String macAddress= "";
        WifiManager wifiMgr = null;
        try {
            wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != info) {
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

    /**
     * Despite the variable name, any connected active network counts, not only Wi-Fi; exceptions
     * are swallowed and give false.
     */
    public static boolean checkNetwork(Context context) {
        boolean wifiConnected = false;

        try  {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null)
            {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
                {
                    wifiConnected = true;
                }
            }
        }
        catch (Exception e) {

        }

        return wifiConnected;
    }

    /**
     * On API 17 and above, getRealMetrics gives the full display including system decorations;
     * older versions use getMetrics. Returns "" on failure.
     */
    public  String getScreenWidthInfo()
    {
        String strWidth = "";
        DisplayMetrics disMetrics = new DisplayMetrics();
        try {

            if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN_MR1) {

                getWindowManager().getDefaultDisplay().getMetrics(disMetrics);

            }
            else {

                getWindowManager().getDefaultDisplay().getRealMetrics(disMetrics);
            }

            strWidth = "" + disMetrics.widthPixels;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return strWidth;
    }

    public String getScreenHeightInfo()
    {
        String strHeight = "";
        DisplayMetrics disMetrics = new DisplayMetrics();
        try {

            if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN_MR1) {

                getWindowManager().getDefaultDisplay().getMetrics(disMetrics);

            }
            else {

                getWindowManager().getDefaultDisplay().getRealMetrics(disMetrics);
            }

            strHeight = "" + disMetrics.heightPixels;
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        return strHeight;
    }

    /**
     * Always uses getMetrics, so on API 17 and above it can differ from getScreenWidthInfo and
     * getScreenHeightInfo; the format is width "x" height, for example "1920x1080".
     */
    public String getScreenResolution()
    {
        String strResolution = "";
        DisplayMetrics disMetrics = new DisplayMetrics();
        try {
            getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
            strResolution = disMetrics.widthPixels + "x" + disMetrics.heightPixels;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return strResolution;
    }


    /**
     * Returns "" until a renderer is attached; it needs mView to be non-null.
     */
    public String getGPUName() {
        return mView.mlordrender != null ? mView.mlordrender.getGPUName() : "";
    }

    public void setGPUName(String name) {
    }

    public static String getApkAssetsOutDir(){
        return UpdateEngineActivity.getApkDir();
    }
    /**
     * The asset output directory with "/artres" appended; onCreate reads soundsetting from here.
     */
    public static String getAssetsOutDir() {
        return UpdateEngineActivity.getAssetsOutDir()+"/artres";
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    public static void lordUrlThroughBrowser(String url){

        Uri uri = Uri.parse(url);
        Intent intent= new Intent(Intent.ACTION_VIEW, uri);
        GameApp.getApp().startActivity(intent);
    }
    /**
     * Sets the URL and load type "load" in static fields of LedowebviewActivity before starting
     * it, because nothing is passed in the intent.
     */
    public static void loadUrlWebview(String url){
        LedowebviewActivity.setPreLoadUrl(url);
        LedowebviewActivity.setLoadType("load");
        Intent ln = new Intent(GameApp.getApp(), LedowebviewActivity.class);
        GameApp.getApp().startActivity(ln);
    }
    /**
     * The param string goes in as post data even though the load type is "get".
     */
    public static void getHttpUrl(String url, String param){
        LedowebviewActivity.setPreLoadUrl(url);
        LedowebviewActivity.setPostData(param);
        LedowebviewActivity.setLoadType("get");
        Intent ln = new Intent(GameApp.getApp(), LedowebviewActivity.class);
        GameApp.getApp().startActivity(ln);
    }
    /**
     * Sends on a new background thread; the true or false result is discarded and exceptions are
     * only printed.
     */
    public static void postHttpUrl(final String url, final String param){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendPOSTRequest(url, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends params as a UTF-8 form body, with Content-Length counted in bytes, not characters
     * ("a=é" is 4 bytes). Only a connect timeout of 5000 ms is set. Returns true only for HTTP
     * 200, and always disconnects.
     */
    private static boolean sendPOSTRequest(String path, String params) throws Exception {
        byte[] data = EncodingUtils.getBytes(params, "UTF-8");
        URL url = new URL(path);
        HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
        httpURLConnection.setConnectTimeout(5000);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpURLConnection.setRequestProperty("Content-Length", data.length + "");
        httpURLConnection.connect();

        try {
            // The inner finally closes the stream even if the write fails; the outer one still
            // disconnects.
            DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
            int response = httpURLConnection.getResponseCode();
            if(response == 200){
                return true;
            }
            else{
                return false;
            }
        } finally {
            httpURLConnection.disconnect();
        }
    }

    public static void terminateProcess(){

        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * takePicture and takePhoto differ only in the select property given to CameraActivity, 1 or
     * 2, which is set statically before the activity starts.
     */
    public static void takePicture() {
        CameraActivity.setSelectProperty(1);
        Intent ln = new Intent(GameApp.getApp(), CameraActivity.class);
        GameApp.getApp().startActivity(ln);
    }
    public static void takePhoto(){
        CameraActivity.setSelectProperty(2);
        Intent ln = new Intent(GameApp.getApp(), CameraActivity.class);
        GameApp.getApp().startActivity(ln);
    }

    public static void AndroidLogMessage(String logstr, int iLogLevel){
    }



    /**
     * Requests RECORD_AUDIO with request code 0 when it is not yet granted;
     * onRequestPermissionsResult below acts only on code 124.
     */
    public static void verifyRecordAudioPermission() {
        int permission = ActivityCompat.checkSelfPermission(GameApp.getApp(),"android.permission.RECORD_AUDIO");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_RECORD_AUDIO = {"android.permission.RECORD_AUDIO"};
            int REQUEST_ROOM_AUDIO = 0;
            ActivityCompat.requestPermissions(GameApp.getApp(),
                    PERMISSIONS_RECORD_AUDIO,
                    REQUEST_ROOM_AUDIO);
            return;
        }
    }

    /**
     * For code 124, it records haveRequestPermission=yes in the firstplaycurinstall file, but only
     * if that file loads. It then starts the update whether or not the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 124:
                Properties firstplaycurinstallprop = com.dorrolin.fantasy.update.Utils.loadConfig(getFileOutDir() + "/firstplaycurinstall");
                if (firstplaycurinstallprop != null) {
                    firstplaycurinstallprop.put("haveRequestPermission", "yes");
                    com.dorrolin.fantasy.update.Utils.saveConfig(getFileOutDir() + "/firstplaycurinstall", firstplaycurinstallprop);
                }
                UpdateEngineActivity.getUpdateEngineActivity().startUpdate();
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;

        }
    }
}
