/*
 * Replacement for the outside library's moonsuninfo package, whose data service can't be had:
 * it computes the sun and moon data itself, with commons-suncalc, for the device's last known
 * location at the current time.
 */
package it.weltevo.utility.geoastroapi.moonsuninfo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.SunTimes;

import java.time.ZonedDateTime;

public class MoonSunInfo {
    private final Context context;
    private final MoonSunInfoListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoonSun moonSun = new MoonSun(0, 0, 0, 0, 0, 0, "", 0);

    /**
     * The auth code of the data service is not needed here: the data is computed on the device.
     */
    public MoonSunInfo(Context context, MoonSunInfoListener listener, String authCode) {
        this.context = context;
        this.listener = listener;
        update();
    }

    /**
     * Computes the data for the last known location and hands it to the listener on the main
     * looper; without a location the listener gets the error and the last data stays.
     */
    public void update() {
        Location location = lastKnownLocation();
        if (location == null) {
            handler.post(listener::OnUpdateMoonSunInfoError);
            return;
        }
        SunTimes.Parameters today = SunTimes.compute().today()
                .at(location.getLatitude(), location.getLongitude()).oneDay();
        SunTimes sun = today.execute();
        SunTimes civil = today.twilight(SunTimes.Twilight.CIVIL).execute();
        SunTimes lowerEdge = today.twilight(SunTimes.Twilight.VISUAL_LOWER).execute();
        MoonIllumination moon = MoonIllumination.compute().now().execute();
        MoonSun result = new MoonSun(offset(sun.getRise()), offset(sun.getSet()),
                offset(civil.getRise()), offset(civil.getSet()),
                offset(lowerEdge.getSet()), offset(sun.getSet()),
                moon.getPhase() < 0 ? "waxing" : "waning", (float) moon.getFraction());
        moonSun = result;
        handler.post(() -> listener.onUpdateMoonSunInfo(result));
    }

    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // No location permission: handled as no location.
        }
        return null;
    }

    private static int offset(ZonedDateTime time) {
        return time == null ? -1 : time.getHour() * 60 + time.getMinute();
    }

    public int getSunriseOffset() {
        return moonSun.sunriseOffset;
    }

    public int getSunsetOffset() {
        return moonSun.sunsetOffset;
    }

    public int getTwilightBeginOffset() {
        return moonSun.twilightBeginOffset;
    }

    public int getTwilightEndOffset() {
        return moonSun.twilightEndOffset;
    }

    public int getSunsetBeginOffset() {
        return moonSun.sunsetBeginOffset;
    }

    public int getSunsetEndOffset() {
        return moonSun.sunsetEndOffset;
    }

    public String getMoonPhase() {
        return moonSun.moonPhase;
    }

    public float getMoonIlluminatedFraction() {
        return moonSun.moonIlluminatedFraction;
    }
}
