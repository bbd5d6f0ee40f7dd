/*
 * Abstract base for each analytics backend. KaAnalytics reads isNetworkEnabled and networkType to
 * decide which networks receive a call, and sets delegate to itself when the list is loaded.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import android.app.Activity;

public abstract class KaAnalyticsNetwork {

    public boolean isInitialized;
    public boolean isNetworkEnabled;

    public String networkName;
    public String releaseApiKey;
    public String debugApiKey;
    public String configurationValue3;
    public String configurationValue4;

    public KaAnalyticsNetworkType networkType;
    public KaAnalyticsNetworkDelegate delegate;

    public abstract void doSomethingWithEvent(KaEvent event);

    public abstract void logEvent(KaEvent event);

    public abstract void logScreenDidAppear(String screenName);

    public abstract void onCreate(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    /**
     * The application-level hooks do nothing by default, so a subclass overrides only the ones it
     * needs, as the Phoenix network does.
     */
    public void onApplicationResume() {

    }

    public void onApplicationPause() {

    }

    public void onQuitting() {

    }

}
