/** Stand-in for Google Play services' AdvertisingIdClient (stubs/): the id is a name-based UUID of the app package. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // In this stub the id is the same on every device for one package. Play services returns
        // the device's own advertising id, which the user can reset.
        return new Info(UUID.nameUUIDFromBytes(context.getPackageName().getBytes("UTF-8")).toString());
    }

    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
