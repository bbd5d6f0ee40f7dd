// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk): only the consent calls the app makes; nothing here reads the consents back.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.privacy.model.DataUseConsent;

public class Chartboost {
    public static void addDataUseConsent(Context context, DataUseConsent dataUseConsent) {
    }
}
