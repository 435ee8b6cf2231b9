/*
 * Replacement for the outside library's moonsuninfo package, whose data service can't be had:
 * the sun and moon data of one result. Times are minutes after local midnight, -1 for an event
 * that doesn't happen that day.
 */
package it.weltevo.utility.geoastroapi.moonsuninfo;

public class MoonSun {
    final int sunriseOffset;
    final int sunsetOffset;
    final int twilightBeginOffset;
    final int twilightEndOffset;
    final int sunsetBeginOffset;
    final int sunsetEndOffset;
    final String moonPhase;
    final float moonIlluminatedFraction;

    MoonSun(int sunriseOffset, int sunsetOffset, int twilightBeginOffset, int twilightEndOffset,
            int sunsetBeginOffset, int sunsetEndOffset, String moonPhase, float moonIlluminatedFraction) {
        this.sunriseOffset = sunriseOffset;
        this.sunsetOffset = sunsetOffset;
        this.twilightBeginOffset = twilightBeginOffset;
        this.twilightEndOffset = twilightEndOffset;
        this.sunsetBeginOffset = sunsetBeginOffset;
        this.sunsetEndOffset = sunsetEndOffset;
        this.moonPhase = moonPhase;
        this.moonIlluminatedFraction = moonIlluminatedFraction;
    }
}
