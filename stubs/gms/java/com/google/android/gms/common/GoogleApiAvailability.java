// Stand-in for Google Play services' GoogleApiAvailability. Google Play services is a program on
// the phone that these machines lack; this stand-in reports it present, so push registration runs.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Google Play services are missing");
        return dialog;
    }
}
