/*
 * Compile-time switches; LOG_ENABLED gates every Utils logging call.
 */
package com.selnevio.lwp.halloweenskyline;

public class Settings {
    public static final String LOG_TAG = "LCM";
    public static final boolean LOG_ENABLED = false;
    public static final boolean ENABLE_DEV_MODE = false;
}
