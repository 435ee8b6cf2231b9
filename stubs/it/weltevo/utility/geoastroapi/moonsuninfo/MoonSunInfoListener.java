/*
 * Replacement for the outside library's moonsuninfo package, whose data service can't be had:
 * the listener that receives each result of MoonSunInfo.
 */
package it.weltevo.utility.geoastroapi.moonsuninfo;

public interface MoonSunInfoListener {
    void onUpdateMoonSunInfo(MoonSun moonSun);

    void OnUpdateMoonSunInfoError();
}
