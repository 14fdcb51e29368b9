/**
 * Stand-in for Google Play services' GoogleAuthUtil (stubs/): the OAuth token for an account is "ya29." followed by the
 * account name's UTF-8 bytes in lower-case hex, so the server stand-in can tell the account from it.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public final class GoogleAuthUtil {
    private static Exception sNextError;

    /** Tests only: the next getToken throws this (an IOException or a GoogleAuthException such as a consent request). */
    public static void setNextErrorForTests(Exception error) {
        sNextError = error;
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Exception error = sNextError;
        sNextError = null;
        if (error instanceof IOException) {
            throw (IOException) error;
        }
        if (error instanceof GoogleAuthException) {
            throw (GoogleAuthException) error;
        }
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("BadScope");
        }
        StringBuilder token = new StringBuilder("ya29.");
        for (byte b : accountName.getBytes("UTF-8")) {
            token.append(String.format("%02x", b & 0xff));
        }
        Log.i("StubGoogleSignIn", "token for " + accountName + " scope " + scope);
        return token.toString();
    }
}
