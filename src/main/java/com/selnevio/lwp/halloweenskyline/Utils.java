/*
 * Thin wrappers over android.util.Log that write under Settings.LOG_TAG only when
 * Settings.LOG_ENABLED is true; while it is false, every call does nothing.
 */
package com.selnevio.lwp.halloweenskyline;

import android.util.Log;

public class Utils {
    public static void d(String msg) {
        if (Settings.LOG_ENABLED) {
            Log.d(Settings.LOG_TAG, msg);
        }
    }

    public static void i(String msg) {
        if (Settings.LOG_ENABLED) {
            Log.i(Settings.LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        if (Settings.LOG_ENABLED) {
            Log.e(Settings.LOG_TAG, msg);
        }
    }

    public static void w(String msg) {
        if (Settings.LOG_ENABLED) {
            Log.w(Settings.LOG_TAG, msg);
        }
    }
}
