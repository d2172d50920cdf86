// Stand-in for Google+ (com.google.android.gms.plus.Plus, retired by Google): the Plus API needs the
// signed-in test account (see GoogleApiClient); the current person is that account's profile, and
// clearing the default account signs the device out of Plus.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.PlayServicesOnDevice;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<>("Plus.API", true);
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class PlusOptions implements Api.ApiOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {
        /** @return the connected account's profile, null when the client is not connected to Plus */
        public Person getCurrentPerson(GoogleApiClient aClient) {
            if (!aClient.hasConnectedApi(API) || !PlayServicesOnDevice.TEST_ACCOUNT.equals(aClient.getAccountName())) {
                return null;
            }
            return new Person() {
                @Override
                public String getDisplayName() {
                    return PlayServicesOnDevice.TEST_DISPLAY_NAME;
                }
            };
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient aClient) {
            if (!aClient.hasConnectedApi(API)) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            return aClient.getAccountName();
        }

        public void clearDefaultAccount(GoogleApiClient aClient) {
            PlayServicesOnDevice.signOut(aClient.getContext(), API.getName());
        }
    }
}
