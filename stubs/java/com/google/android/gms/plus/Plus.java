/** Stand-in for Google Play services' Plus entry points (stubs/): the account and person come from the GoogleApiClient stand-in's connected account. */
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static final class PlusOptions {
        private final String[] mActivityTypes;

        private PlusOptions(String[] activityTypes) {
            mActivityTypes = activityTypes;
        }

        public static Builder builder() {
            return new Builder();
        }

        @Override
        public String toString() {
            return "PlusOptions" + Arrays.toString(mActivityTypes);
        }

        public static final class Builder {
            private String[] mActivityTypes = new String[0];

            public Builder addActivityTypes(String... activityTypes) {
                mActivityTypes = activityTypes;
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions(mActivityTypes);
            }
        }
    }

    public static final class Account {
        /** The connected account's name, null when the client is not connected. */
        public String getAccountName(GoogleApiClient client) {
            return client.getStandInAccountName();
        }

        /** Forgets the chosen account and disconnects. */
        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            Log.i("StubGoogleSignIn", "revoke access of " + client.getStandInAccountName());
            GoogleApiClient.setStandInAccount(null);
            client.disconnect();
            return new PendingResult<Status>(new Status(0));
        }
    }

    public static final class People {
        /** The signed-in person, named by the account's part before "@"; null when not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            final String account = client.getStandInAccountName();
            if (account == null) {
                return null;
            }
            return new Person() {
                @Override
                public String getDisplayName() {
                    return account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
                }
            };
        }
    }
}
