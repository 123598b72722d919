// Stand-in for the Google User Messaging Platform (UMP consent SDK), which is not available here:
// consent is never required and no form is offered. It has only what the app calls.
package com.google.android.ump;

import android.app.Activity;

/** A consent form. The stand-in never loads one, so no instance exists. */
public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
