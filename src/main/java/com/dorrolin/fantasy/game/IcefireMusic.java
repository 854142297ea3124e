/*
 * Plays one background track at a time from assets through a single MediaPlayer.
 * playBackgroundMusic releases any current player before preparing a new one. Pause and resume
 * share m_bPaused, so resume restarts only a track this class paused.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music played from the app's assets.
 */
public class IcefireMusic {
    private final Context m_context;
    private MediaPlayer m_player = null;
    private boolean m_bPaused = false;

    public IcefireMusic(Context context) {
        m_context = context;
    }

    public void playBackgroundMusic(String path, boolean isLoop) {
        // Stopping first means a failed play leaves silence rather than the old track.
        stopBackgroundMusic();
        try {
            AssetFileDescriptor afd = m_context.getAssets().openFd(path);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer allows closing the descriptor once setDataSource has returned, so the
            // asset is closed before prepare.
            afd.close();
            player.setLooping(isLoop);
            // prepare is synchronous and blocks the calling thread until the track is ready.
            player.prepare();
            player.start();
            m_player = player;
            m_bPaused = false;
        } catch (Exception e) {
            Log.e("IcefireMusic", "cannot play " + path, e);
        }
    }

    public void stopBackgroundMusic() {
        if (m_player != null) {
            m_player.stop();
            m_player.release();
            m_player = null;
        }
        m_bPaused = false;
    }

    public void pauseBackgroundMusic() {
        // A stopped or finished player is not paused, so a later resume does not restart it.
        if (m_player != null && m_player.isPlaying()) {
            m_player.pause();
            m_bPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        if (m_player != null && m_bPaused) {
            m_player.start();
            m_bPaused = false;
        }
    }

    public void end() {
        stopBackgroundMusic();
    }
}
