package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's form. None is ever loaded, since no consent is required here.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
