package com.dorrolin.fantasy.game;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The engine's GL surface; its renderer hands frames to the engine and queueEvent runs engine work
 * on the GL thread.
 */
public class GameView extends GLSurfaceView {
    public LordRender mlordrender = null;
    private IcefireEditText m_editText = null;

    public GameView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public boolean hasLordRenderer() {
        return mlordrender != null;
    }

    public void setLordRenderer(LordRender renderer) {
        mlordrender = renderer;
        setRenderer(renderer);
    }

    public boolean hasIcefireEditText() {
        return m_editText != null;
    }

    public void setIcefireEditText(IcefireEditText editText) {
        m_editText = editText;
    }
}
