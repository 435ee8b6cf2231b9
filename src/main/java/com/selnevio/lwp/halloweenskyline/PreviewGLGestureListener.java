/*
 * Turns gestures into renderer calls: a double tap forwards its touch coordinates with the
 * renderer's handle, and a fling pans according to the sign of its horizontal velocity, only while
 * manual scrolling is on. Both handlers return true to consume the gesture.
 */
package com.selnevio.lwp.halloweenskyline;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.selnevio.lwp.lib.GLRenderer;

public class PreviewGLGestureListener extends GestureDetector.SimpleOnGestureListener {
    private GLRenderer glRenderer;
    public PreviewGLGestureListener(GLRenderer r) {
        super();
        glRenderer = r;
    }
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        glRenderer.doubleTap(glRenderer.handle, e.getX(), e.getY());
        Utils.d("doppio su java jj");
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1,
                           MotionEvent e2,
                           float velocityX,
                           float velocityY) {
        if (glRenderer.isManualScrolling()) {
            // Zero velocity falls into the else branch and pans left.
            if (velocityX > 0) {
                Utils.d("Velocità: " + velocityX);
                glRenderer.panRight();

            } else {
                Utils.d("Velocità: " + velocityX);
                glRenderer.panLeft();
            }
        }
        return true;
    }
}
