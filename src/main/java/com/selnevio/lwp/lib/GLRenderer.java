/*
 * Wraps a native scene: the constructor gets a handle from create, and each GLSurfaceView callback
 * and gesture call passes that handle back to the matching native function. GLSurfaceView calls
 * the surface and draw methods on its rendering thread, while pans and double taps are called
 * directly by the gesture listener.
 */
package com.selnevio.lwp.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer that hands the scene to the native library lcmlwp.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
    /**
     * Native handle of the scene, handed back to every native call.
     */
    public long handle;
    /**
     * Starts false; while false the gesture listener drops flings instead of panning.
     */
    private boolean manualScrolling;

    public GLRenderer(String packageResourcePath) {
        handle = create(packageResourcePath);
    }

    private static native long create(String packageResourcePath);
    private static native void surfaceCreated(long handle);
    private static native void surfaceChanged(long handle, int width, int height);
    private static native void drawFrame(long handle);
    private static native void pan(long handle, int direction);
    public native void doubleTap(long handle, float x, float y);

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceCreated(handle);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceChanged(handle, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        drawFrame(handle);
    }

    public void panLeft() {
        // Direction -1 pans left and 1 pans right.
        pan(handle, -1);
    }

    public void panRight() {
        pan(handle, 1);
    }

    public void setManualScrolling(boolean manualScrolling) {
        this.manualScrolling = manualScrolling;
    }

    public boolean isManualScrolling() {
        return manualScrolling;
    }
}
