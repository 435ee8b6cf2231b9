/*
 * Starts a LiveWallpaper engine under Robolectric and checks the messages logged under the tag
 * lcmlwp, each a call name such as create, doubleTap or setBatteryLevel followed by its arguments.
 * Tests set preferences, the battery broadcast, a last known location and touch events, then step
 * the paused main looper one 16 ms frame at a time and match messages by their leading call name.
 */
package com.selnevio.lwp.halloweenskyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("LWP", Context.MODE_PRIVATE);
    private WallpaperService.Engine engine;

    @Before
    public void setUp() {
        // While the choreographer is paused, frame callbacks run only as the main looper's clock
        // advances, so frames(n) decides how many frames the engine sees.
        ShadowChoreographer.setPaused(true);
        // A sticky battery broadcast, level 45 of scale 100, which the tests expect as
        // setBatteryLevel 0.45.
        battery(45);
    }

    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void startWallpaper(boolean visible) {
        WallpaperService service = Robolectric.buildService(LiveWallpaper.class).create().get();
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(visible);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Keeps only messages that start with the call name plus a space, so sent("updatePreferences")
     * skips the updatePreferencesMoonSun messages.
     */
    private static List<String> sent(String call) {
        return ShadowLog.getLogsForTag("lcmlwp").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(call + " ")).collect(Collectors.toList());
    }

    private static String last(String call) {
        List<String> calls = sent(call);
        return calls.get(calls.size() - 1);
    }

    private void touch(int action, long time, float x) {
        // Each event has down time 0 and y 200, so the expected doubleTap message carries y=200.
        engine.onTouchEvent(MotionEvent.obtain(0, time, action, x, 200, 0));
    }

    /**
     * A 400 px move in 20 ms gives a positive x velocity and panRight; dx -400 gives panLeft.
     */
    private void fling(long time, float dx) {
        touch(MotionEvent.ACTION_DOWN, time, 300);
        touch(MotionEvent.ACTION_MOVE, time + 10, 300 + dx / 2);
        touch(MotionEvent.ACTION_UP, time + 20, 300 + dx);
    }

    @Test
    public void startSendsStoredPreferencesAndResendsOnChange() {
        preferences.edit().putBoolean("show_bats", false).putString("witch_time", "3")
                .putString("clock_position", "2").putString("potion_position", "0")
                .putString("potion_level", "3").putString("panType", "1").commit();
        startWallpaper(true);

        // witch_time 3 is expected as witchTime=30, bats stored false as 0, and the three flags
        // not stored as 1.
        assertEquals("updatePreferences bats=0 ghost=1 cat=1 cauldron=1 witchTime=30 clockPosition=2"
                + " potionPosition=0 potionLevel=3", last("updatePreferences"));
        assertEquals(1, sent("updatePreferencesMoonSun").size());
        assertEquals("setScrollType 1", last("setScrollType"));

        preferences.edit().putString("witch_time", "0").commit();
        assertTrue(last("updatePreferences").contains(" witchTime=1 "));
        assertEquals(2, sent("updatePreferencesMoonSun").size());
        assertEquals(2, sent("setScrollType").size());

        engine.onDestroy();
        // After onDestroy a change sends nothing, and the setScrollType count stays at 2.
        preferences.edit().putString("witch_time", "2").commit();
        assertEquals(2, sent("setScrollType").size());
    }

    @Test
    public void moonSunDataForTheDeviceLocationIsSent() {
        // At 240 s of time per degree of longitude, a +3600 s zone offset gives longitude 15,
        // which puts solar noon near local 12:00, as the sunrise and sunset checks below need.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45);
        // The longitude whose solar time matches this machine's time zone.
        location.setLongitude(ZonedDateTime.now().getOffset().getTotalSeconds() / 240.0);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        startWallpaper(true);
        // One frame advances the main looper, which runs the result MoonSunInfo posts there,
        // before the last message is read.
        frames(1);

        Matcher m = Pattern.compile("sunrise=(\\d+) sunset=(\\d+) twilightBegin=(\\d+) twilightEnd=(\\d+)"
                + " sunsetBegin=(\\d+) sunsetEnd=(\\d+) dayTracker=0 moonPhase=(-?1) moonFraction=([\\d.e-]+)"
                + " moonTracker=-100").matcher(last("updatePreferencesMoonSun"));
        assertTrue(m.find());
        int sunrise = Integer.parseInt(m.group(1));
        int sunset = Integer.parseInt(m.group(2));
        // Times are minutes after midnight: sunrise follows civil twilight's start and comes
        // before noon at 720, sunset after it.
        assertTrue(Integer.parseInt(m.group(3)) < sunrise && sunrise < 12 * 60 && sunset > 12 * 60);
        assertTrue(Integer.parseInt(m.group(5)) <= sunset && Integer.parseInt(m.group(6)) == sunset
                && sunset < Integer.parseInt(m.group(4)));
        float fraction = Float.parseFloat(m.group(8));
        assertTrue(fraction >= 0 && fraction <= 1);

        preferences.edit().putString("moonTracker", "4").commit();
        assertTrue(last("updatePreferencesMoonSun").endsWith(" moonPhase=-1 moonFraction=0.76 moonTracker=4"));
    }

    @Test
    public void withoutLocationTheWallpaperKeepsRunning() {
        startWallpaper(true);
        frames(2);

        // Without a location every sun and moon time is expected as 0 and moonPhase as -1, and the
        // battery is still sent once in two frames.
        assertEquals("updatePreferencesMoonSun sunrise=0 sunset=0 twilightBegin=0 twilightEnd=0 sunsetBegin=0"
                + " sunsetEnd=0 dayTracker=0 moonPhase=-1 moonFraction=0 moonTracker=-100",
                last("updatePreferencesMoonSun"));
        assertEquals(1, sent("setBatteryLevel").size());
    }

    @Test
    public void batteryIsSentOnlyWhileVisibleAndOnceAMinute() {
        startWallpaper(false);
        frames(5);
        assertEquals(0, sent("setBatteryLevel").size());

        engine.onVisibilityChanged(true);
        frames(5);
        battery(80);
        frames(5);
        // Ten visible frames are 160 ms, well under a minute, so the later level of 80 is not sent
        // and only the first reading, 0.45, appears.
        assertEquals(List.of("setBatteryLevel 0.45"), sent("setBatteryLevel"));
        engine.onDestroy();
    }

    @Test
    public void gesturesReachTheRenderer() {
        startWallpaper(true);
        String handle = last("create").replaceAll(".* handle=", "");

        // The second down comes 150 ms after the first, inside the double-tap timeout, so the
        // detector reports a double tap at x=120.
        touch(MotionEvent.ACTION_DOWN, 0, 120);
        touch(MotionEvent.ACTION_UP, 50, 120);
        touch(MotionEvent.ACTION_DOWN, 150, 120);
        touch(MotionEvent.ACTION_UP, 200, 120);
        assertEquals(List.of("doubleTap handle=" + handle + " x=120 y=200"), sent("doubleTap"));

        fling(1000, 400);
        fling(2000, -400);
        assertEquals(List.of("panRight handle=" + handle), sent("panRight"));
        assertEquals(List.of("panLeft handle=" + handle), sent("panLeft"));

        // Storing panType 1 stops flings from panning: a further right fling adds no panRight.
        preferences.edit().putString("panType", "1").commit();
        fling(3000, 400);
        assertEquals(1, sent("panRight").size());
    }
}
