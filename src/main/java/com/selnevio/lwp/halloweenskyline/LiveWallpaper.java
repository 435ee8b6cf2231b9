/*
 * Runs an OpenGL live wallpaper whose scene state is held in native code, which this class feeds
 * through static native methods. Each Engine reads the private preferences file, turns the values
 * into integers and pushes them to native code in loadPreferences. That method also runs on every
 * preference change and after each successful sun/moon data refresh. The engine's loop limits two
 * periodic jobs by wall-clock time: a sun/moon data request every 18 hours and a battery level
 * read every minute. The preferences handle, the MoonSunInfo instance and the update timestamps
 * are fields of the outer service, so every engine it creates shares them.
 */
package com.selnevio.lwp.halloweenskyline;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.selnevio.lwp.lib.GLGestureDetector;
import com.selnevio.lwp.lib.GLGestureListener;
import com.selnevio.lwp.lib.GLLiveWallpaper;

import it.weltevo.livewallpaper.mountain.R;
import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSun;
import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSunInfo;
import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSunInfoListener;

public class LiveWallpaper extends GLLiveWallpaper {

    /***************************************
     *
     *
     * PUBBLIC CONSTANTS
     *
     *
     **************************************/

    private static final boolean DEBUG = false;
    public static String TAG = "LCM";

    /**
     * Name of the private SharedPreferences file that every engine opens and listens to.
     */
    public static final String PREFERENCES_FILE = "LWP";

    /**
     * Values stored in screen_class, chosen in the Engine constructor from the size bits of the
     * configuration.
     */
    public static final int SCREEN_CLASS_SMALL = 0;
    public static final int SCREEN_CLASS_NORMAL = 1;
    public static final int SCREEN_CLASS_LARGE = 2;

    /**
     * Values of the moonTracker preference after parsing. MOON_TRACKER_CURRENT_PHASE keeps the
     * live sun/moon data; each other value forces a fixed phase in updateMonSunInfo.
     */
    public static final int MOON_TRACKER_CURRENT_PHASE = -100;
    public static final int MOON_NEW = -1;
    public static final int MOON_WAXING_CRESCENT = 0;
    public static final int MOON_FIRST_QUARTER = 1;
    public static final int MOON_WAXING_GIBBOUS = 2;
    public static final int MOON_FULL = 3;
    public static final int MOON_WANING_GIBBOUS = 4;
    public static final int MOON_LAST_QUARTER = 5;
    public static final int MOON_WANING_CRESCENT = 6;

    public static final float SHAKE_SENSIBILITY_DEFAULT = 2.8f;

    /***************************************
     *
     *
     * PRIVATE CONSTANTS
     *
     *
     **************************************/

    private static final boolean useMultisampling = false;

    /**
     * Intervals in milliseconds for loop(): 60,000 ms for the battery read and 18 × 3600 × 1000 =
     * 64,800,000 ms for the sun/moon data request.
     */
    private static final long UPDATE_BATTERY_INTERVAL = 60 * 1000;
    private static final long UPDATE_INTERVAL = 18 * 3600 * 1000;

    private static final String authCode = "YOUR_MOONSUNINFO_AUTH_CODE";


    /***************************************
     *
     *
     * PRIVATE VARIABLES
     *
     *
     **************************************/

    private int screen_class = SCREEN_CLASS_NORMAL;
    private SharedPreferences preferences;
    private long lastBatteryUpdate;
    /**
     * Shared by every engine; the first engine constructed creates it, and each engine's
     * updateMonSunInfo reads it.
     */
    public MoonSunInfo moonSunInfo;
    public long lastShakeUpdate;
    /**
     * Starts at 0, so the first loop() sees an elapsed time far above UPDATE_INTERVAL and requests
     * data at once; lastBatteryUpdate defaults to 0 with the same effect.
     */
    private long lastMoonSunInfoUpdate = 0;
    private long currTime;

    /***************************************
     *
     *
     * ANDROID METHODS
     *
     *
     **************************************/
    public LiveWallpaper() {
        Utils.d("glwallpaper - create LiveWallpaper");
    }

    /***************************************
     *
     *
     * NATIVE METHODS
     *
     *
     **************************************/
    public static native void updatePreferences(int showBats, int showGhost, int showCat, int showCauldron, int witchTime, int clockPosition, int potionPosition, int potionLevel);
    /**
     * Takes the sun offsets as MoonSunInfo reports them, plus the moon phase sign (1 waxing, -1
     * otherwise), the illuminated fraction and the raw moonTracker setting.
     */
    public static native void updatePreferencesMoonSun(int sunriseOffset, int sunsetOffSet, int twilightBeginOffset, int twilightEndOffset, int sunsetBeginOffSet, int sunsetEndOffset, int dayTracker, int moonPhase, float moonIlluminatedFraction, int moonTracker);
    /**
     * Receives a fraction from 0 to 1, or -1 when the battery intent has no usable level or scale.
     */
    public static native void setBatteryLevel(float currentLevel);
    /**
     * Receives the raw panType preference value.
     */
    public static native void setScrollType(int scrollType);

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each call builds a new engine, so separate engines can exist at once while still sharing
        // the outer fields.
        return new Engine();
    }



// ========================== <Engine> ==========================
    class Engine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener,
            MoonSunInfoListener {
        /**
         * Built over a GLGestureListener bound to this engine and fed every touch in onTouchEvent.
         */
        GestureDetector gestureDetector;

        private float x;
        private float y;
        private float z;

        private Display display;
        private int orientation;

        public Engine() {
            super();
            // Reassigns the shared outer field and registers this engine, so any key change in the
            // file reaches onSharedPreferenceChanged until onDestroy unregisters it.
            preferences = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(this);

            this.gestureDetector = new GLGestureDetector(getApplicationContext(),
                    new GLGestureListener(this));

            // Only the first engine creates the MoonSunInfo and is passed as its listener
            // argument; later engines reuse that instance.
            if (moonSunInfo == null)
                moonSunInfo = new MoonSunInfo(getApplicationContext(), this, authCode);

            // Masks the size bits out of screenLayout: LARGE and XLARGE map to SCREEN_CLASS_LARGE,
            // NORMAL and SMALL map to their own classes, and any other value, such as undefined,
            // falls back to NORMAL.
            if (((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                    || ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                Utils.d("screen class: LARGE");
                screen_class = SCREEN_CLASS_LARGE;
            } else if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                Utils.d("screen class: NORMAL");
                screen_class = SCREEN_CLASS_NORMAL;
            } else if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Utils.d("screen class: SMALLS");
                screen_class = SCREEN_CLASS_SMALL;
            } else {
                Utils.d("screen class: UNDEFINED -> NORMAL");
                screen_class = SCREEN_CLASS_NORMAL;
            }

        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregisters after the base teardown, so this engine stops reloading preferences once
            // it is destroyed.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // The base class handles the touch first; the gesture detector then gets the same
            // event to find taps and flings.
            super.onTouchEvent(event);
            this.gestureDetector.onTouchEvent(event);
        }

        @Override
        protected void loop() {
            // Both jobs compare against this one timestamp; with the starting values the first
            // call runs both.
            currTime = System.currentTimeMillis();
            if (currTime - lastMoonSunInfoUpdate > UPDATE_INTERVAL) {
                // The result arrives later through onUpdateMoonSunInfo or
                // OnUpdateMoonSunInfoError. The timestamp advances either way, so the next request
                // comes 18 hours later whatever the outcome.
                moonSunInfo.update();
                lastMoonSunInfoUpdate = currTime;
                Utils.d("Update moonSunInfo partito");
            }

            if (currTime - lastBatteryUpdate > UPDATE_BATTERY_INTERVAL) {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for ACTION_BATTERY_CHANGED returns the current
                // sticky battery intent without subscribing to later broadcasts.
                Intent batteryStatus = getBaseContext().getApplicationContext().registerReceiver(null, intentFilter);
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Example: level 45 and scale 100 give 0.45. A missing extra (-1) or a zero scale
                // gives -1, which also avoids dividing by zero.
                float batteryPct = level >= 0 && scale > 0 ? level / (float) scale : -1;
                LiveWallpaper.setBatteryLevel(batteryPct);
                lastBatteryUpdate = currTime;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // Ignores which key changed and reloads every setting.
            loadPreferences();
        }


        @Override
        protected void loadPreferences() {
            // Missing keys default to shown.
            boolean show_bats = preferences.getBoolean("show_bats", true);
            boolean show_ghost = preferences.getBoolean("show_ghost", true);
            boolean show_cat = preferences.getBoolean("show_cat", true);
            boolean show_cauldron = preferences.getBoolean("show_cauldron", true);

            // witch_time stores an index into the witchTime_value array, not the value itself:
            // with the default "1", the second array entry is parsed and sent. A non-numeric
            // string makes either parse throw NumberFormatException, and an index outside the
            // array throws.
            String witchTimeValues[] = getResources().getStringArray(R.array.witchTime_value);
            int witchTimeValue = Integer.parseInt(witchTimeValues[Integer.parseInt(preferences.getString("witch_time", "1"))]);
            int clockPosition = Integer.parseInt(preferences.getString("clock_position", String.valueOf(1)));
            int potionPosition = Integer.parseInt(preferences.getString("potion_position", String.valueOf(1)));
            int potionLevel = Integer.parseInt(preferences.getString("potion_level", String.valueOf(0)));
            int panType = Integer.parseInt(preferences.getString("panType", String.valueOf(2)));

            // panType 2 turns on the renderer's manual scrolling flag, which
            // PreviewGLGestureListener checks before panning; the same value goes to native code
            // below.
            renderer.setManualScrolling(panType == 2);

            setFPS(0);

            // Booleans become 1/0. Native calls run in this order: scene flags, then sun/moon
            // values, then scroll type.
            updatePreferences(show_bats?1 : 0, show_ghost?1 : 0, show_cat?1 : 0, show_cauldron?1 : 0, witchTimeValue, clockPosition, potionPosition, potionLevel);
            updateMonSunInfo();

            setScrollType(panType);
        }

        private void updateMonSunInfo() {
            int sunriseOffset = moonSunInfo.getSunriseOffset();
            int sunsetOffSet = moonSunInfo.getSunsetOffset();
            int twilightBeginOffset = moonSunInfo.getTwilightBeginOffset();
            int twilightEndOffset = moonSunInfo.getTwilightEndOffset();
            int sunsetBeginOffSet = moonSunInfo.getSunsetBeginOffset();
            int sunsetEndOffset = moonSunInfo.getSunsetEndOffset();
            // dayTracker comes from preferences, not from MoonSunInfo, and is passed on unchanged.
            int dayTracker = Integer.parseInt(preferences.getString("dayTracker", String.valueOf(0)));

            float moonIlluminatedFraction = moonSunInfo.getMoonIlluminatedFraction();
            // Live phase string: "waxing" maps to 1, anything else to -1.
            int moonPhase = moonSunInfo.getMoonPhase().equals("waxing")? 1 : -1;
            int moonTrackerType = Integer.parseInt(preferences.getString("moonTracker", String.valueOf(MOON_TRACKER_CURRENT_PHASE)));
            // A fixed tracker setting overrides the live sign and fraction; for example,
            // MOON_FIRST_QUARTER (1) gives phase 1 with fraction 0.5. MOON_TRACKER_CURRENT_PHASE
            // and any unknown value fall to default and keep the live data.
            switch(moonTrackerType) {
                case MOON_NEW:
                    moonPhase = 1;
                    moonIlluminatedFraction = 0.f;
                    break;

                case MOON_WAXING_CRESCENT:
                    moonPhase = 1;
                    moonIlluminatedFraction = .25f;
                    break;

                case MOON_FIRST_QUARTER:
                    moonPhase = 1;
                    moonIlluminatedFraction = .50f;
                    break;

                case MOON_WAXING_GIBBOUS:
                    moonPhase = 1;
                    moonIlluminatedFraction = .75f;
                    break;

                case MOON_FULL:
                    moonPhase = -1;
                    moonIlluminatedFraction = 1.f;
                    break;

                case MOON_WANING_GIBBOUS:
                    moonPhase = -1;
                    moonIlluminatedFraction = .76f;
                    break;

                case MOON_LAST_QUARTER:
                    moonPhase = -1;
                    moonIlluminatedFraction = .50f;
                    break;

                case MOON_WANING_CRESCENT:
                    moonPhase = -1;
                    moonIlluminatedFraction = .25f;
                    break;

                default:
                    break;
            }

            // The raw tracker setting is sent along with the chosen phase and fraction.
            updatePreferencesMoonSun(sunriseOffset, sunsetOffSet, twilightBeginOffset, twilightEndOffset, sunsetBeginOffSet, sunsetEndOffset, dayTracker, moonPhase, moonIlluminatedFraction, moonTrackerType);
            Utils.d("Update moon sun - moon phase:" + moonPhase + ", moon illuminated fraction: " + moonIlluminatedFraction + "moonTrakerType: " + moonTrackerType);

        }

        @Override
        public void onUpdateMoonSunInfo(MoonSun sun) {
            Utils.d("onUpdateMoonSunInfo success");
            // Reloads everything, so the fresh offsets and moon data reach native code through
            // updateMonSunInfo.
            loadPreferences();
        }

        @Override
        public void  OnUpdateMoonSunInfoError() {
            // Only logs; nothing is reloaded or pushed to native code.
            Utils.d("onUpdateMoonSunInfo failure");
        }

    }
// ========================== </Engine> ==========================
}
