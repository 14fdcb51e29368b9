/*
 * Handles start-up work for push registration and the advertising id. initialGCM counts its calls.
 * On the first two it runs regInBack, which starts a regAdvertisingId thread that copies the
 * device advertising id into Constants.Advertising_ID and then calls regGCM. From the third call
 * on, it calls regGCM alone. regGCM loads the stored registration id into Constants.Google_PushID
 * through ISGCMRegistration and asks that class to register only when the id is empty or null;
 * SendDeviceInfo hands off to a fresh ISGCMRegistration.
 */
package com.zallavio.ISGameSDK;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class ISGCM {
    public static ISGCM getInstance() {
        if (instance == null) {
            instance = new ISGCM();
        }
        return instance;
    }

    /**
     * Counts initialGCM calls on this singleton; it only grows and is never reset.
     */
    private int mTryTime = 0;
    private static ISGCM instance;
    private static final String TAG = "ISGCM";

    protected void initialGCM() {
        ISLog.i(TAG, "initialGCM");
        mTryTime = mTryTime + 1;
        // mTryTime is incremented before this test, so calls one and two take the regInBack branch
        // and every call from the third onward goes straight to regGCM.
        if (mTryTime < 3) {
            Thread _reg = new regInBack();
            _reg.run();
        } else {
            ISLog.i(TAG, "try " + String.valueOf(mTryTime) + " times");
            try {
                regGCM();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }

        }
    }

    private void regGCM() throws InterruptedException, ExecutionException, TimeoutException {
        ISLog.i(TAG, "regGCM");
        ISGCMRegistration register = new ISGCMRegistration();
        Constants.Google_PushID = register.getRegistrationId();
        // Comparing "" against the value first keeps the test null-tolerant; either an empty or a
        // null id counts as not registered and starts registration.
        if ("".equals(Constants.Google_PushID) || Constants.Google_PushID == null) {
            ISLog.i(TAG, "Start Registar GCM");
            register.Registar();
        } else {
            ISLog.i(TAG, "GCM is Registared");
        }

    }

    public void SendDeviceInfo() {
        ISLog.i(TAG, "SendDeviceInfo");
        ISGCMRegistration register = new ISGCMRegistration();
        register.sendDeviceInfo();
    }


    class regAdvertisingId extends Thread {
        @Override
        public void run() {
            ISLog.i(TAG, "regAdvertisingId run");
            super.run();
            try {
                // Any exception escaping getAdvertisingId ends here and is logged, leaving
                // Constants.Advertising_ID at its earlier value.
                getAdvertisingId();
            } catch (Exception e) {
                try {
                    ISLog.ex(TAG, "getAdvertisingId");
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }


        private void getAdvertisingId() {
            ISLog.i(TAG, "getAdvertisingId");
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Constants.SDKApplication);
            } catch (IOException e) {
                // Unrecoverable error connecting to Google Play services (e.g.,
                // the old version of the service doesn't support getting AdvertisingId).
                ISLog.ex(TAG, "Unrecoverable error connecting to Google Play services");
                ISLog.ex(TAG, "e.g. the old version of the service doesn't support getting AdvertisingId");
            } catch (GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely.
                ISLog.ex(TAG, "Google Play services is not available entirely.");
            } catch (IllegalStateException e) {
                ISLog.ex(TAG, "IllegalStateException.");
            } catch (GooglePlayServicesRepairableException e) {
                ISLog.ex(TAG, "GooglePlayServicesRepairableException.");
            }

            // On success the id is stored in Constants, where the rest of the SDK reads it.
            Constants.Advertising_ID = adInfo.getId();
        }
    }

    class regInBack extends Thread {
        @Override
        public void run() {
            ISLog.i(TAG, "regInBack Thread");
            super.run();
            try {
                ISLog.i(TAG, "Reg GCM Start");
                Thread _thread = new regAdvertisingId();
                _thread.join();
                _thread.start();
                // regGCM runs right after the advertising-id thread is started, without waiting
                // for it to finish, and an exception from either step is logged by the catch
                // below.
                regGCM();
            } catch (Exception e) {
                ISLog.ex(TAG, "Reg GCM Error");
                e.printStackTrace();
            }
        }
    }
}
