// Stand-in for Google UMP (com.google.android.ump:user-messaging-platform): only the members the app calls; consent is never required here, so no form needs showing.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
