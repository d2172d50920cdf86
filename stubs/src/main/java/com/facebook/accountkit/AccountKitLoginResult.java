// Stand-in for Facebook AccountKit (com.facebook.accountkit.AccountKitLoginResult): what
// AccountKitActivity hands back under the extra "account_kit_log_in_result".
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable class here, though AccountKit declares an interface; it lacks getAccessToken, and
 * getError builds a new error from the kept message on each call.
 */
public final class AccountKitLoginResult implements Parcelable {
    private final String mAuthorizationCode;
    private final String mError;
    private final boolean mCancelled;

    public AccountKitLoginResult(String aAuthorizationCode, String aError, boolean aCancelled) {
        mAuthorizationCode = aAuthorizationCode;
        mError = aError;
        mCancelled = aCancelled;
    }

    public AccountKitError getError() {
        return mError == null ? null : new AccountKitError(mError);
    }

    public boolean wasCancelled() {
        return mCancelled;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        aDest.writeString(mAuthorizationCode);
        aDest.writeString(mError);
        aDest.writeInt(mCancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel aIn) {
            return new AccountKitLoginResult(aIn.readString(), aIn.readString(), aIn.readInt() != 0);
        }

        @Override
        public AccountKitLoginResult[] newArray(int aSize) {
            return new AccountKitLoginResult[aSize];
        }
    };
}
