/*
 * Holds one signed-in account's username, token, game name, timestamp, two account flags and login
 * source. The fields are filled from JSON through Gson's SerializedName keys, or through the
 * constructor and setters. It implements Parcelable so an instance can be passed between Android
 * components. writeToParcel packs the fields into a string array, a long and a boolean array, and
 * the Parcel constructor, reached through CREATOR, unpacks them in that same order. getLoginSource
 * supplies a default when no source was set.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SAccount implements Parcelable {
    @SerializedName("username") private String mUsername;
    @SerializedName("token") private String mToken;
    @SerializedName("game_name") private String mGameName;
    @SerializedName("ts") private long mTimestamp;
    @SerializedName("temp") private boolean mTempAccount;
    @SerializedName("play_now") private boolean mPlayNowAccount;
    @SerializedName("login_source") private String mLoginSource;

    public SAccount(String aUsername, String aToken, String aGameName,
            long aTimestamp, boolean aTempAccount, boolean aPlayNowAccount,
            String aLoginSource) {
        mUsername = aUsername;
        mToken = aToken;
        mGameName = aGameName;
        mTimestamp = aTimestamp;
        mTempAccount = aTempAccount;
        mPlayNowAccount = aPlayNowAccount;
        mLoginSource = aLoginSource;
    }

    public void setUsername(String aUsername) {
        mUsername = aUsername;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setToken(String aToken) {
        mToken = aToken;
    }

    public String getToken() {
        return mToken;
    }

    public void setGameName(String aGameName) {
        mGameName = aGameName;
    }

    public String getGameName() {
        return mGameName;
    }

    public void setTimestamp(long aTimestamp) {
        mTimestamp = aTimestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTempAccount(boolean aTempAccount) {
        mTempAccount = aTempAccount;
    }

    public boolean isTempAccount() {
        return mTempAccount;
    }

    public void setPlayNowAccount(boolean aPlayNowAccount) {
        mPlayNowAccount = aPlayNowAccount;
    }

    public boolean isPlayNowAccount() {
        return mPlayNowAccount;
    }

    /**
     * A null source reads as "platform", as when the JSON lacks login_source or the constructor
     * was given null. The field itself stays null, so writeToParcel still sends null.
     */
    public String getLoginSource() {
        if (mLoginSource == null)
            return "platform";
        return mLoginSource;
    }

    public void setLoginSource(String aLoginSource) {
        mLoginSource = aLoginSource;
    }

    public SAccount(Parcel in) {
        // The array sizes must match what writeToParcel writes, 4 strings and 2 booleans, because
        // Parcel's readStringArray and readBooleanArray throw when the stored length differs from
        // the given array's.
        String[] dataStr = new String[4];
        boolean[] dataBool = new boolean[2];

        // read in the same order as writeToParcel writes
        in.readStringArray(dataStr);
        mTimestamp = in.readLong();
        in.readBooleanArray(dataBool);

        mUsername = dataStr[0];
        mToken = dataStr[1];
        mGameName = dataStr[2];
        mTempAccount = dataBool[0];
        mPlayNowAccount = dataBool[1];
        mLoginSource = dataStr[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        // The index order here (username, token, game name, login source) is the one the Parcel
        // constructor reads back, so a new field must go into both places at matching positions.
        dest.writeStringArray(new String[] {mUsername, mToken, mGameName, mLoginSource});
        dest.writeLong(mTimestamp);
        dest.writeBooleanArray(new boolean[] {mTempAccount, mPlayNowAccount});
    }

    public static final Parcelable.Creator<SAccount> CREATOR = new Parcelable.Creator<SAccount>() {
        @Override
        public SAccount createFromParcel(Parcel source) {
            return new SAccount(source);
        }

        @Override
        public SAccount[] newArray(int size) {
            return new SAccount[size];
        }
    };
}
