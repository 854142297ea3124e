/*
 * GLSurfaceView renderer that forwards surface size changes and every frame to the engine on the
 * GL thread. It also records the GL_RENDERER string when the surface is created.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the surface size and every frame to the engine, and keeps the GPU name.
 */
public class LordRender implements GLSurfaceView.Renderer {
    /**
     * Empty until onSurfaceCreated runs, and overwritten each time the surface is recreated.
     */
    private String m_strGPUName = "";

    public LordRender(Context context) {
    }

    public String getGPUName() {
        return m_strGPUName;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        // A null renderer string is stored as "", so getGPUName never returns null.
        m_strGPUName = renderer == null ? "" : renderer;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GameJNILib.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GameJNILib.onDrawFrame();
    }
}
