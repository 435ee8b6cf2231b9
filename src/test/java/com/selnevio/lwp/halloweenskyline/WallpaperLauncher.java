/*
 * Runs the app end to end with no assertions: it passes unless a call throws, and its value is the
 * log printed to standard output. It fixes a battery level and a last known location, opens the
 * preview and gives it focus, then starts a visible wallpaper engine, runs it for 180 frames, and
 * tears both down.
 */
package com.selnevio.lwp.halloweenskyline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its host, as Android would: the preview screen, then the
 * wallpaper. What the renderer stand-in receives is logged under the tag "lcmlwp".
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperLauncher {

    @Test
    public void start() {
        // Prints every logged message, the lcmlwp ones included, to standard output as it happens.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.46);
        location.setLongitude(9.19);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class).setup();
        preview.windowFocusChanged(true);
        // Runs the work queued on the main looper, such as posted sun and moon results, before the
        // wallpaper starts.
        shadowOf(Looper.getMainLooper()).idle();

        ServiceController<LiveWallpaper> wallpaper = Robolectric.buildService(LiveWallpaper.class).create();
        WallpaperService.Engine engine = wallpaper.get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // Frames come at the display's pace, 60 a second, for three seconds.
        ShadowChoreographer.setPaused(true);
        for (int frame = 0; frame < 180; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        engine.onVisibilityChanged(false);
        engine.onDestroy();
        wallpaper.destroy();
        preview.pause().stop().destroy();
    }
}
