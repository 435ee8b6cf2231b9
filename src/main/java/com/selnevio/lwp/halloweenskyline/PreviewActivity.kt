/*
 * Shows a full-screen OpenGL preview of the wallpaper and keeps the wallpaper's native settings in
 * step with the user's preferences and with sun and moon data. onCreate builds the GL view, opens
 * the shared preferences, routes touches through a gesture detector to the renderer, and creates a
 * MoonSunInfo that calls back into this activity. Each time the window gains focus, and each time
 * MoonSunInfo delivers new data, loadPreferences reads every option and pushes it to
 * LiveWallpaper, then updateMonSunInfo pushes the sun offsets and moon phase. loadPreferences
 * relies on preferences and moonSunInfo, so it must only run after onCreate has set them.
 */
package com.selnevio.lwp.halloweenskyline

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.selnevio.lwp.lib.GLGestureDetector

import it.weltevo.livewallpaper.mountain.R
import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSun
import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSunInfo
import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSunInfoListener

class PreviewActivity : AppCompatActivity(), MoonSunInfoListener {
    private val authCode = "YOUR_AUTH_CODE" // BE SURE TO USE YOUR OWN AUTHCODE

    private lateinit var gLView: PreviewGLSurfaceView
    private lateinit var glGestureDetector: GLGestureDetector
    private lateinit var preferences: SharedPreferences

    // MoonSunInfo
    private lateinit var moonSunInfo: MoonSunInfo

    /**
     * These values are matched against the "moonTracker" preference. They do not follow the order
     * of the lunar cycle, and -100 means "use the phase reported by the API".
     */
    val MOON_TRACKER_CURRENT_PHASE: Int = -100
    val MOON_NEW: Int = -1
    val MOON_FIRST_QUARTER: Int = 1
    val MOON_WAXING_CRESCENT: Int = 0
    val MOON_WAXING_GIBBOUS: Int = 2
    val MOON_FULL: Int = 3
    val MOON_WANING_CRESCENT: Int = 6
    val MOON_WANING_GIBBOUS: Int = 4
    val MOON_LAST_QUARTER: Int = 5
    
    init {
        // Runs when the instance is constructed, so the native library is loaded before any
        // lifecycle callback runs.
        System.loadLibrary("lcmlwp")
    }

    /**
     * New sun and moon data triggers a full reload, because loadPreferences ends by calling
     * updateMonSunInfo.
     */
    override fun onUpdateMoonSunInfo(moonSun: MoonSun) {
        loadPreferences()
    }
    /**
     * Errors are ignored, so the values pushed last stay in effect.
     */
    override fun OnUpdateMoonSunInfoError() {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // supportActionBar!! throws when there is no action bar, and catching the exception makes
        // that case a no-op.
        try {
            val actionBar = supportActionBar!!
            actionBar.hide()
        } catch (e: NullPointerException) {
        }

        // Create a GLSurfaceView instance and set it as the ContentView for this Activity.
        gLView = PreviewGLSurfaceView(this)
        setContentView(gLView)

        // Reads the same preferences file as LiveWallpaper, so the preview reflects the
        // wallpaper's settings.
        preferences = getSharedPreferences(LiveWallpaper.PREFERENCES_FILE, Context.MODE_PRIVATE)

        // The listener acts on the renderer directly, and onTouchEvent feeds it through
        // glGestureDetector.
        val gestureListener = PreviewGLGestureListener(gLView.renderer)
        glGestureDetector = GLGestureDetector(this, gestureListener)

        // Create moonsun info obj
        moonSunInfo = MoonSunInfo(applicationContext, this, authCode)
    }

    override fun onPause() {
        super.onPause()
        // GLSurfaceView must be told about pause and resume so it can stop and restart its render
        // thread.
        gLView.onPause()
    }

    override fun onResume() {
        super.onResume()
        gLView.onResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Gaining focus, for example after returning from another screen, hides the bars again and
        // reapplies any changed options.
        if (hasFocus) {
            hideSystemUI()
            loadPreferences()
        }
    }

    private fun loadPreferences(){
        // Load options
        val showBats  = if (preferences.getBoolean("show_bats", true)) 1 else 0
        val showGhost = if (preferences.getBoolean("show_ghost", true)) 1 else 0
        val showCat   = if (preferences.getBoolean("show_cat", true)) 1 else 0
        val showCaul  = if (preferences.getBoolean("show_cauldron", true)) 1 else 0

        // The stored value is an index into R.array.witchTime_value, and the entry found there is
        // parsed as the value. For example, "1" selects the second entry. A non-numeric value or
        // an index outside the array throws.
        val witchTime = Integer.parseInt(resources.getStringArray(R.array.witchTime_value)[Integer.parseInt(preferences.getString("witch_time", "1")!!)])

        // List options are stored as strings and parsed here, so a non-numeric stored value throws
        // NumberFormatException.
        val clockposition = Integer.parseInt(preferences.getString("clock_position",1.toString())!!)
        val potionposition = Integer.parseInt(preferences.getString("potion_position", 1.toString())!!)
        val potionlevel = Integer.parseInt(preferences.getString("potion_level", 0.toString())!!)
        val scrollType = Integer.parseInt(preferences.getString("panType",2.toString())!!)

        // Scroll type 2 turns on manual scrolling in the renderer. The same number is also passed
        // to LiveWallpaper below.
        gLView.renderer.setManualScrolling(scrollType == 2)

        LiveWallpaper.updatePreferences(showBats, showGhost, showCat, showCaul, witchTime, clockposition, potionposition, potionlevel)
        // Sun and moon values are pushed after the general options on every load.
        updateMonSunInfo()
        LiveWallpaper.setScrollType(scrollType)
    }

    // This snippet hides the system bars.
    private fun hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN// Hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    // Shows the system bars by removing all the flags
    // except for the ones that make the content appear under the system bars.
    private fun showSystemUI() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    // Handles touches on the screen
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Every touch goes to the gesture detector, and its result is returned as the handled
        // flag.
        return glGestureDetector.onTouchEvent(e)
    }

    /**
     * Gathers the sun and twilight offsets from MoonSunInfo and the dayTracker option. It then
     * fixes the moon's direction and illuminated fraction, either from the API or from a phase the
     * user chose, and sends everything to LiveWallpaper in one call.
     */
    private fun updateMonSunInfo()
    {
        // Get info
        val sunRiseOffset : Int         = moonSunInfo.getSunriseOffset()
        val sunSetOffset : Int          = moonSunInfo.getSunsetOffset()
        val twilightBeginOffset : Int   = moonSunInfo.getTwilightBeginOffset()
        val twilightEndOffset : Int     = moonSunInfo.getTwilightEndOffset()
        val sunsetBeginOffset : Int     = moonSunInfo.getSunsetBeginOffset()
        val sunsetEndOffset : Int       = moonSunInfo.getSunsetEndOffset()
        val dayTracker  : Int           = Integer.parseInt(preferences.getString("dayTracker", 0.toString())!!)

        // Default
        var moonPhase : Int          = moonSunInfo.getMoonPhase().run {
            // The direction is 1 only when the API reports "waxing", and -1 for any other text.
            when{
                this == "waxing" -> 1
                else -> -1
            }
        }

        // Default by values from API
        var moonIlluminatedFraction : Float = moonSunInfo.getMoonIlluminatedFraction()

        // If forced take the live options
        var moonTrackerType = Integer.parseInt(preferences.getString("moonTracker", MOON_TRACKER_CURRENT_PHASE.toString())!!)

        // A chosen phase overrides both the API direction and the fraction. For example, "3"
        // matches MOON_FULL and gives a fraction of 1.0 and a direction of -1. A value that
        // matches no constant, such as "7", keeps the API values, because the else branch returns
        // moonPhase unchanged and leaves the fraction untouched.
        if(moonTrackerType != MOON_TRACKER_CURRENT_PHASE )
        {

            moonPhase = when(moonTrackerType)
            {
                MOON_NEW            -> {moonIlluminatedFraction = 0F;1} // New
                MOON_FIRST_QUARTER  -> {moonIlluminatedFraction = 0.5F;1} // First quarter
                MOON_WAXING_CRESCENT -> {moonIlluminatedFraction = 0.25F;1} // Waxing Crescent
                MOON_WAXING_GIBBOUS -> {moonIlluminatedFraction = 0.75F;1} // Waxing Gibbous
                MOON_FULL           -> {moonIlluminatedFraction = 1.0F;-1} // Full
                MOON_WANING_GIBBOUS -> {moonIlluminatedFraction = 0.76F;-1} // Wanining Gibbous
                MOON_LAST_QUARTER   -> {moonIlluminatedFraction = 0.5F;-1} // Last quarter
                MOON_WANING_CRESCENT ->{moonIlluminatedFraction = 0.25F;-1} // Waning Crescent
                else                -> moonPhase
            }
        }

        // The tracker type is sent along with the phase, so the receiver can tell a live phase
        // from a chosen one.
        LiveWallpaper.updatePreferencesMoonSun( sunRiseOffset,
                                                sunSetOffset,
                                                twilightBeginOffset,
                                                twilightEndOffset,
                                                sunsetBeginOffset,
                                                sunsetEndOffset,
                                                dayTracker,
                                                moonPhase,
                                                moonIlluminatedFraction,
                                                moonTrackerType)


        Utils.d("Update moon sun - moon phase:" + moonPhase + ", moon illuminated fraction: " + moonIlluminatedFraction
                + "moonTrakerType: " + moonTrackerType )
    }


}
