package com.selnevio.lwp.halloweenskyline

import android.content.Context
import android.opengl.GLSurfaceView

import com.selnevio.lwp.lib.GLRenderer

class PreviewGLSurfaceView(context: Context) : GLSurfaceView(context) {

    val renderer: GLRenderer

    init{
        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2)

        // Set the Renderer for drawing on the GLSurfaceView
        renderer = GLRenderer(context.packageResourcePath)
        // setRenderer may only be called once and starts the render thread, so the context version
        // must be set first.
        setRenderer(renderer)
    }

}
