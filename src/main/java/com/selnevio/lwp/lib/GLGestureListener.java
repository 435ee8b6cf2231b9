/*
 * Turns detected gestures into renderer calls: a double tap passes its position with the scene
 * handle, and a fling pans one step, but only while the renderer reports manual scrolling.
 */
package com.selnevio.lwp.lib;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Wallpaper gesture listener: forwards double taps and flings to the engine's renderer, which is
 * made after this listener.
 */
public class GLGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final GLLiveWallpaper.GLEngine engine;

    public GLGestureListener(GLLiveWallpaper.GLEngine engine) {
        super();
        this.engine = engine;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        engine.renderer.doubleTap(engine.renderer.handle, e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the sign of velocityX counts; a fling with velocityX of exactly 0 pans left, and
        // vertical speed is ignored.
        if (engine.renderer.isManualScrolling()) {
            if (velocityX > 0) {
                engine.renderer.panRight();
            } else {
                engine.renderer.panLeft();
            }
        }
        return true;
    }
}
