/** Stand-in for Google Play services' ConnectionResult (stubs/): an error code and, for sign-in, the account chooser intent. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mStatusCode;
    private final Intent mResolution;

    public ConnectionResult(int statusCode, Intent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /** Starts the resolution (the stand-in account chooser) for a result on the activity. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (mResolution == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        activity.startActivityForResult(mResolution, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}";
    }
}
