package com.selnevio.lwp.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.Choreographer;
import android.view.SurfaceHolder;

/**
 * Wallpaper service whose engines render a GLRenderer with OpenGL ES 2.0 on the wallpaper's
 * surface.
 */
public abstract class GLLiveWallpaper extends WallpaperService {

    static {
        // GLRenderer's native methods need lcmlwp loaded before any engine makes one.
        System.loadLibrary("lcmlwp");
    }

    public abstract class GLEngine extends Engine implements Choreographer.FrameCallback {
        protected GLRenderer renderer;
        private WallpaperGLSurfaceView glSurfaceView;
        /**
         * Shortest time between two frames in nanoseconds; 0 leaves the frames uncapped.
         */
        private long frameInterval;
        private long lastFrameTime;

        /**
         * Called once a frame while the wallpaper is visible.
         */
        protected abstract void loop();

        /**
         * Called once the renderer exists, to send the preferences to it.
         */
        protected abstract void loadPreferences();

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);

            glSurfaceView = new WallpaperGLSurfaceView(GLLiveWallpaper.this);
            // Must come before setRenderer, which GLSurfaceView requires for the client version.
            glSurfaceView.setEGLContextClientVersion(2);
            renderer = new GLRenderer(getPackageResourcePath());
            glSurfaceView.setRenderer(renderer);
            // Frames are asked for by doFrame, so they stop while the wallpaper is hidden.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            // Last, so the renderer already exists when the preferences are sent.
            loadPreferences();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                onResume();
            } else {
                onPause();
            }
        }

        public void onPause() {
            Choreographer.getInstance().removeFrameCallback(this);
            glSurfaceView.onPause();
        }

        public void onResume() {
            glSurfaceView.onResume();
            // Removing first keeps a repeated resume from queuing a second callback, which would
            // double the frames.
            Choreographer.getInstance().removeFrameCallback(this);
            Choreographer.getInstance().postFrameCallback(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Choreographer.getInstance().removeFrameCallback(this);
            glSurfaceView.onDestroy();
        }

        /**
         * Caps the frames at fps a second; 0 means no cap.
         */
        public void setFPS(int fps) {
            // Integer division: 60 fps gives 16,666,666 ns. A negative fps also means no cap.
            frameInterval = fps > 0 ? 1000000000L / fps : 0;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            // Posted before the cap check so skipped frames still keep the callback chain going.
            Choreographer.getInstance().postFrameCallback(this);
            // With setFPS(30), frames of a 60 Hz display are about every other one skipped.
            if (frameTimeNanos - lastFrameTime < frameInterval) {
                return;
            }
            lastFrameTime = frameTimeNanos;
            loop();
            glSurfaceView.requestRender();
        }

        /**
         * GLSurfaceView drawing on the engine's surface: the engine's holder hands it the
         * surface's created, changed and destroyed calls.
         */
        private class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // Hands GLSurfaceView the engine's surface holder instead of the view's own.
                return getSurfaceHolder();
            }

            void onDestroy() {
                // Detaching stops GLSurfaceView's render thread.
                super.onDetachedFromWindow();
            }
        }
    }
}
