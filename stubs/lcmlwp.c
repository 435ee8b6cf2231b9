/*
 * Stand-in for the native renderer lcmlwp: it draws nothing and logs every call it receives,
 * with its values, through android.util.Log under the tag "lcmlwp" (the per-frame call aside).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jlong scenes;

static void logd(JNIEnv *env, const char *format, ...)
{
    char msg[512];
    va_list args;
    va_start(args, format);
    vsnprintf(msg, sizeof msg, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "lcmlwp"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_com_selnevio_lwp_halloweenskyline_LiveWallpaper_updatePreferences(JNIEnv *env, jclass cls,
        jint showBats, jint showGhost, jint showCat, jint showCauldron, jint witchTime, jint clockPosition,
        jint potionPosition, jint potionLevel)
{
    logd(env, "updatePreferences bats=%d ghost=%d cat=%d cauldron=%d witchTime=%d clockPosition=%d potionPosition=%d potionLevel=%d",
         showBats, showGhost, showCat, showCauldron, witchTime, clockPosition, potionPosition, potionLevel);
}

JNIEXPORT void JNICALL Java_com_selnevio_lwp_halloweenskyline_LiveWallpaper_updatePreferencesMoonSun(JNIEnv *env, jclass cls,
        jint sunriseOffset, jint sunsetOffset, jint twilightBeginOffset, jint twilightEndOffset, jint sunsetBeginOffset,
        jint sunsetEndOffset, jint dayTracker, jint moonPhase, jfloat moonIlluminatedFraction, jint moonTracker)
{
    logd(env, "updatePreferencesMoonSun sunrise=%d sunset=%d twilightBegin=%d twilightEnd=%d sunsetBegin=%d sunsetEnd=%d dayTracker=%d moonPhase=%d moonFraction=%g moonTracker=%d",
         sunriseOffset, sunsetOffset, twilightBeginOffset, twilightEndOffset, sunsetBeginOffset, sunsetEndOffset,
         dayTracker, moonPhase, moonIlluminatedFraction, moonTracker);
}

JNIEXPORT void JNICALL Java_com_selnevio_lwp_halloweenskyline_LiveWallpaper_setBatteryLevel(JNIEnv *env, jclass cls, jfloat level)
{
    logd(env, "setBatteryLevel %g", level);
}

JNIEXPORT void JNICALL Java_com_selnevio_lwp_halloweenskyline_LiveWallpaper_setScrollType(JNIEnv *env, jclass cls, jint scrollType)
{
    logd(env, "setScrollType %d", scrollType);
}

JNIEXPORT jlong JNICALL Java_com_selnevio_lwp_lib_GLRenderer_create(JNIEnv *env, jclass cls, jstring path)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    logd(env, "create %s handle=%lld", chars, (long long) ++scenes);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return scenes;
}

JNIEXPORT void JNICALL Java_com_selnevio_lwp_lib_GLRenderer_surfaceCreated(JNIEnv *env, jclass cls, jlong handle)
{
    logd(env, "surfaceCreated handle=%lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_selnevio_lwp_lib_GLRenderer_surfaceChanged(JNIEnv *env, jclass cls, jlong handle,
        jint width, jint height)
{
    logd(env, "surfaceChanged handle=%lld width=%d height=%d", (long long) handle, width, height);
}

JNIEXPORT void JNICALL Java_com_selnevio_lwp_lib_GLRenderer_drawFrame(JNIEnv *env, jclass cls, jlong handle)
{
}

JNIEXPORT void JNICALL Java_com_selnevio_lwp_lib_GLRenderer_pan(JNIEnv *env, jclass cls, jlong handle, jint direction)
{
    logd(env, "pan%s handle=%lld", direction > 0 ? "Right" : "Left", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_selnevio_lwp_lib_GLRenderer_doubleTap(JNIEnv *env, jobject renderer, jlong handle,
        jfloat x, jfloat y)
{
    logd(env, "doubleTap handle=%lld x=%g y=%g", (long long) handle, x, y);
}
