// Stand-in for Facebook AccountKit (com.facebook.accountkit.ui.AccountKitConfiguration): the login
// type and response type that AccountKitActivity reads, and the email it shows prefilled.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the login type, response type and initial email are kept, whereas AccountKit's builder has
 * more setters, such as those for the initial phone number and the default country code.
 */
public final class AccountKitConfiguration implements Parcelable {
    final LoginType mLoginType;
    final AccountKitActivity.ResponseType mResponseType;
    final String mInitialEmail;

    AccountKitConfiguration(LoginType aLoginType, AccountKitActivity.ResponseType aResponseType, String aInitialEmail) {
        mLoginType = aLoginType;
        mResponseType = aResponseType;
        mInitialEmail = aInitialEmail;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType mLoginType;
        private final AccountKitActivity.ResponseType mResponseType;
        private String mInitialEmail;

        public AccountKitConfigurationBuilder(LoginType aLoginType, AccountKitActivity.ResponseType aResponseType) {
            mLoginType = aLoginType;
            mResponseType = aResponseType;
        }

        public AccountKitConfigurationBuilder setInitialEmail(String aEmail) {
            mInitialEmail = aEmail;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(mLoginType, mResponseType, mInitialEmail);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        aDest.writeString(mLoginType.name());
        aDest.writeString(mResponseType.name());
        aDest.writeString(mInitialEmail);
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel aIn) {
            return new AccountKitConfiguration(LoginType.valueOf(aIn.readString()),
                    AccountKitActivity.ResponseType.valueOf(aIn.readString()), aIn.readString());
        }

        @Override
        public AccountKitConfiguration[] newArray(int aSize) {
            return new AccountKitConfiguration[aSize];
        }
    };
}
