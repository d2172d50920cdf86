// Stand-in for Google Play services Smart Lock (com.google.android.gms.auth.api.credentials.Credential):
// a saved sign-in (id, name, password, account type, picture).
package com.google.android.gms.auth.api.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only getId() and getPassword() read fields back here; the library's getName(), getAccountType()
 * and getProfilePictureUri() are absent, though the values are still kept and parcelled.
 */
public class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String mId;
    private final String mName;
    private final String mPassword;
    private final String mAccountType;
    private final Uri mProfilePictureUri;

    private Credential(String aId, String aName, String aPassword, String aAccountType, Uri aProfilePictureUri) {
        mId = aId;
        mName = aName;
        mPassword = aPassword;
        mAccountType = aAccountType;
        mProfilePictureUri = aProfilePictureUri;
    }

    public String getId() {
        return mId;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public String toString() {
        return "Credential{" + mId + ", " + mName + ", " + mAccountType + "}";
    }

    public static class Builder {
        private final String mId;
        private String mName;
        private String mPassword;
        private String mAccountType;
        private Uri mProfilePictureUri;

        public Builder(String aId) {
            mId = aId;
        }

        public Builder setName(String aName) {
            mName = aName;
            return this;
        }

        public Builder setPassword(String aPassword) {
            mPassword = aPassword;
            return this;
        }

        public Builder setAccountType(String aAccountType) {
            mAccountType = aAccountType;
            return this;
        }

        public Builder setProfilePictureUri(Uri aUri) {
            mProfilePictureUri = aUri;
            return this;
        }

        /**
         * build() takes any id, null or empty included; the library's Credential rejects a null or
         * empty id.
         */
        public Credential build() {
            return new Credential(mId, mName, mPassword, mAccountType, mProfilePictureUri);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        aDest.writeString(mId);
        aDest.writeString(mName);
        aDest.writeString(mPassword);
        aDest.writeString(mAccountType);
        aDest.writeString(mProfilePictureUri == null ? null : mProfilePictureUri.toString());
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel aIn) {
            String id = aIn.readString();
            String name = aIn.readString();
            String password = aIn.readString();
            String accountType = aIn.readString();
            String picture = aIn.readString();
            return new Credential(id, name, password, accountType, picture == null ? null : Uri.parse(picture));
        }

        @Override
        public Credential[] newArray(int aSize) {
            return new Credential[aSize];
        }
    };
}
