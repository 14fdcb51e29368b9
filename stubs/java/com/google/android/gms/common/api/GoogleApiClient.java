/**
 * Stand-in for Google Play services' GoogleApiClient (stubs/): connect() succeeds with the stand-in Google account
 * (setStandInAccount); without one it fails with SIGN_IN_REQUIRED and an account chooser intent, which the caller starts
 * for a result (OK after choosing an account, or cancel). Callbacks arrive on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.stub.CHOOSE_ACCOUNT";
    private static final String TAG = "StubGoogleSignIn";
    private static String sAccount;

    /**
     * The Google account the user has chosen (e.g. "player@example.com"); null = none, so sign-in shows the chooser.
     * clearDefaultAccountAndReconnect and revoking access set it back to null.
     */
    public static void setStandInAccount(String accountName) {
        sAccount = accountName;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private final List<String> mApis = new ArrayList<String>();
        private final List<String> mScopes = new ArrayList<String>();
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.add(api.getName());
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope.getScopeUri());
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAccount;
    private boolean mConnecting;
    /** Bumped by disconnect, so a connect still pending then delivers nothing. */
    private int mAttempt;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public void connect() {
        if (mAccount != null || mConnecting) {
            return;
        }
        mConnecting = true;
        final int attempt = ++mAttempt;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attempt != mAttempt) {
                    return;
                }
                mConnecting = false;
                if (sAccount != null) {
                    mAccount = sAccount;
                    Log.i(TAG, "connected as " + mAccount + " apis=" + mBuilder.mApis + " scopes=" + mBuilder.mScopes);
                    if (mBuilder.mCallbacks != null) {
                        mBuilder.mCallbacks.onConnected(null);
                    }
                } else {
                    Log.i(TAG, "sign-in required: no account chosen");
                    Intent chooser = new Intent(ACTION_CHOOSE_ACCOUNT)
                            .putExtra("scopes", mBuilder.mScopes.toString())
                            .setPackage(mBuilder.mContext.getPackageName());
                    if (mBuilder.mFailedListener != null) {
                        mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
                    }
                }
            }
        });
    }

    public void disconnect() {
        mAttempt++;
        mConnecting = false;
        mAccount = null;
    }

    public boolean isConnected() {
        return mAccount != null;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** Forgets the chosen account, so the next sign-in asks again, and reconnects. */
    public void clearDefaultAccountAndReconnect() {
        Log.i(TAG, "clear default account " + mAccount);
        sAccount = null;
        mAccount = null;
        connect();
    }

    /** The connected account, or null; read by the Plus and Auth stand-ins. */
    public String getStandInAccountName() {
        return mAccount;
    }
}
