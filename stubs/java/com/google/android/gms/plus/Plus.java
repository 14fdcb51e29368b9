/** Stand-in for Google Play services' Plus entry points (stubs/): the account and person come from the GoogleApiClient stand-in's connected account. */
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    /** The options are not used by the GoogleApiClient stand-in. */
    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder addActivityTypes(String... activityTypes) {
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions();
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
