package adtiming;

import com.alvolor.androidsharedlibs.solrino.core.SolriNoProvider;

/**
 * Ad fill and wait times of a provider, in seconds. No provider of the running ad stack records
 * them, so both are 0.
 */
public class AdTimingHelper {

    public static float getAdFillTime(SolriNoProvider provider) {
        return 0f;
    }

    public static float getAdWaitTime(SolriNoProvider provider) {
        return 0f;
    }
}
