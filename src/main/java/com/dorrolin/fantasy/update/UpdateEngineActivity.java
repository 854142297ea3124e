/*
 * Runs the one-time asset copy that comes before the game. showUpdateEngineView installs the
 * layout and status text, then either asks for storage on the first play or goes straight to
 * startUpdate. startUpdate copies the bundled asset tree to the output directory unless a marker
 * file shows that an earlier copy finished, then reports completion to GameApp.
 * showUpdateEngineView must run first, because startUpdate writes to the text view it looks up.
 * The pause, resume and destroy hooks only drive the launch background music.
 */
package com.dorrolin.fantasy.update;

import android.content.res.AssetManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.TextView;

import com.dorrolin.fantasy.game.GameApp;
import com.dorrolin.fantasy.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The update step, drawn in GameApp's window: on the first play of an install it asks for storage
 * (request 124, answered through GameApp), then copies the bundled art assets out of the APK once
 * and hands over to GameApp.onUpdateEngineEnded.
 */
public class UpdateEngineActivity {
    private static final String TAG = "UpdateEngine";
    private static final String ASSETS_ROOT = "artres";
    /**
     * Set by startUpdate once its copy step has run.
     */
    public static boolean mHasCopiedSo = false;
    /**
     * Replaced on each CreateUpdateEngineActivity call; getUpdateEngineActivity returns null
     * before the first call.
     */
    private static UpdateEngineActivity s_instance = null;
    private final GameApp m_app;
    private TextView m_textInfo;

    private UpdateEngineActivity(GameApp app) {
        m_app = app;
    }

    public static String getApkDir() {
        return GameApp.getApp().getPackageResourcePath();
    }

    public static String getAssetsOutDir() {
        return GameApp.getFileOutDir() + "/assets";
    }

    public static UpdateEngineActivity CreateUpdateEngineActivity() {
        s_instance = new UpdateEngineActivity(GameApp.getApp());
        return s_instance;
    }

    public static UpdateEngineActivity getUpdateEngineActivity() {
        return s_instance;
    }

    public void showUpdateEngineView() {
        m_app.setContentView(R.layout.updateengine);
        m_textInfo = (TextView) m_app.findViewById(R.id.textViewInfo);
        // On later plays the permission is not requested again and the copy starts at once.
        if (GameApp.IsFirstPlayCurInstall()) {
            Log.d(TAG, "first play: ask for storage");
            ActivityCompat.requestPermissions(m_app, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 124);
        } else {
            startUpdate();
        }
    }

    public void startUpdate() {
        m_textInfo.setText(m_app.getString(R.string.copytip));
        // The .copied marker records a finished copy, so later runs skip the whole tree.
        File marker = new File(getAssetsOutDir(), ".copied");
        try {
            if (!marker.exists()) {
                copyAssets(m_app.getAssets(), ASSETS_ROOT, new File(getAssetsOutDir(), ASSETS_ROOT));
                // The marker is created only after copyAssets returns; if copying throws, no
                // marker is written and the next startUpdate copies again.
                marker.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "copy assets failed", e);
        }
        mHasCopiedSo = true;
        m_textInfo.setText(m_app.getString(R.string.copyfinishtip));
        GameApp.getApp().onUpdateEngineEnded();
    }

    /**
     * Walks the asset tree depth first. A path with no children is opened as a file and written to
     * out, creating its parent folders first; otherwise each child is copied under out with the
     * same name. For example, artres/ui/a.png ends up at getAssetsOutDir()/artres/ui/a.png.
     */
    private static void copyAssets(AssetManager assets, String path, File out) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            out.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream os = new FileOutputStream(out)) {
                Utils.copyStream(in, os);
            }
            return;
        }
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(out, child));
        }
    }

    public void onResume() {
        GameApp.getLaunchBGMp3().resumeBackgroundMusic();
    }

    public void onPause() {
        GameApp.getLaunchBGMp3().pauseBackgroundMusic();
    }

    public void onDestroy() {
        GameApp.getLaunchBGMp3().stopBackgroundMusic();
    }
}
