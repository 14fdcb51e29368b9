/** Stand-in for Google Play services' Auth entry point (stubs/): GoogleSignInApi.revokeAccess forgets the stand-in account. */
package com.google.android.gms.auth.api;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static final class GoogleSignInApi {
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            Log.i("StubGoogleSignIn", "revoke access of " + client.getStandInAccountName());
            GoogleApiClient.setStandInAccount(null);
            return new PendingResult<Status>(new Status(client.isConnected() ? 0 : 4));
        }
    }
}
