package com.alvolor.androidsharedlibs.solrino.core;

import java.util.HashMap;

/**
 * The per-ad-type listeners an ad manager reports to (see AbstractKaAdsManager.providerListener).
 */
public interface SolriNoListeners {

    interface SolriNoBannerListener {
        void didReceiveBannerAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didFailToReceiveBannerAdWithError(SolriNoProvider network, String errorMsg);

        void didAttemptToPresentBannerAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didDismissBannerAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);
    }

    interface SolriNoInterstitialListener {
        void didPreloadInterstitialAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didAttemptToPresentInsterstitialAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didPresentInterstitialAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didFailToPresentInterstitialAdWithInformation(SolriNoProvider network, HashMap<String, Object> info, String errorMsg);

        void didDismissInterstitialAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didGiveRewardWithInformation(SolriNoProvider network, HashMap<String, Object> info, double revenueInUSD);

        void didFailToLoadAd(SolriNoProvider network, String errorMsg);

        void didClickAdWithInformation(SolriNoProvider network);
    }

    interface SolriNoVideoAdListener {
        void didPreloadVideoAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didAttemptToPresentVideoAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didPresentVideoAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didFailToPresentVideoAdWithInformation(SolriNoProvider network, HashMap<String, Object> info, String errorMsg);

        void didDismissVideoAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didGiveRewardWithInformation(SolriNoProvider network, HashMap<String, Object> info, double revenueInUSD);

        void showNextAdExcluding(SolriNoProvider network, String reason);

        void didClickAdWithInformation(SolriNoProvider network);
    }

    interface SolriNoAppOpenListener {
        void didPreloadAppOpenAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didAttemptToPresentAppOpenAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didPresentAppOpenAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);

        void didFailToPresentAppOpendWithInformation(SolriNoProvider network, HashMap<String, Object> info, String errorMsg);

        void didDismissAppOpenAdWithInformation(SolriNoProvider network, HashMap<String, Object> info);
    }
}
