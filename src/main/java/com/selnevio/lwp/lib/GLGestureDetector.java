package com.selnevio.lwp.lib;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Gesture detector fed with the touches of the wallpaper and of the preview; double taps and
 * flings reach the listener.
 */
public class GLGestureDetector extends GestureDetector {
    /**
     * Behaves as GestureDetector; the listener decides which gestures are handled.
     */
    public GLGestureDetector(Context context, GestureDetector.OnGestureListener listener) {
        super(context, listener);
    }
}
