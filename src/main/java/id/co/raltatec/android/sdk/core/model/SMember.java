/*
 * Carries a member's profile and session data: id, username, full name, token, VIP flag,
 * registration time and state, wallet balance, email, picture URL, guest flag and login source.
 * Gson fills the annotated fields from their JSON keys, while the constructor and setters set all
 * of them directly. For Android Parcels, writeToParcel groups the fields by type into long,
 * string, boolean and int arrays. The Parcel constructor, reached through CREATOR, reads the
 * arrays in that same order and spreads each index back to its field. VIP is held as an int and
 * exposed as a boolean.
 */
package id.co.raltatec.android.sdk.core.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** This class used to store or to send member information
 *
 */
public class SMember implements Parcelable {
    @SerializedName("id") private long mId;
    @SerializedName("username") private String mUsername;
    @SerializedName("fullname") private String mFullname;
    @SerializedName("token") private String mToken;
    /**
     * Non-zero means VIP. The setter and the constructor only store 1 or 0, but JSON or a Parcel
     * can bring any int.
     */
    @SerializedName("vip") private int mVip;
    @SerializedName("register_time") private long mRegisterTime; 
    @SerializedName("is_register") private boolean mIsRegister;
    @SerializedName("wallet") private int mWalletBalance;
    @SerializedName("email") private String mEmail;
    @SerializedName("picture_url") private String mImageUrl;
    private boolean mIsTemporaryGuest;
    private String mLoginSource;

    public SMember(long aId, String aUsername, String aFullname, String aToken, boolean aIsVip,
            long aRegisterTime, boolean aIsRegister, String aEmail, boolean aIsTemporaryGuest, 
            String aLoginSource, int aWalletBalance, String aImageUrl) {
        mId = aId;
        mUsername = aUsername;
        mFullname = aFullname;
        mToken = aToken;
        mVip = aIsVip ? 1 : 0;
        mRegisterTime = aRegisterTime;
        mIsRegister = aIsRegister;
        mEmail = aEmail;
        mIsTemporaryGuest = aIsTemporaryGuest;
        mLoginSource = aLoginSource;
        mWalletBalance = aWalletBalance;
        mImageUrl = aImageUrl;
    }

    public void setId(long aId) {
        this.mId = aId;
    }

    
    /**
     * Parses the text as a decimal long, so "42" gives 42. Null, empty or non-numeric text throws
     * NumberFormatException and leaves the id unchanged.
     */
    public void setId(String aId) {
        this.mId = Long.valueOf(aId);
    }

    public long getId() {
        return this.mId;
    }

    public void setUsername(String aUsername) {
        this.mUsername = aUsername;
    }

    public String getUsername() {
        return this.mUsername;
    }

    public void setFullname(String aFullname) {
        this.mFullname = aFullname;
    }

    public String getFullname() {
        return this.mFullname;
    }

    public void setToken(String aToken) {
        this.mToken = aToken;
    }

    public String getToken() {
        return this.mToken;
    }

    public void setIsVip(boolean aIsVip) {
        this.mVip = aIsVip ? 1 : 0;
    }

    /**
     * Returns true for any non-zero stored value, such as 1 or 5, and false only for 0.
     */
    public boolean getIsVip() {
        if (this.mVip != 0) return true;
        else return false;
    }

    public void setRegisterTime(long aRegisterTime) {
        this.mRegisterTime = aRegisterTime;
    }

    public long getRegisterTime() {
        return this.mRegisterTime;
    }

    public void setIsRegister(boolean aIsRegister) {
        this.mIsRegister = aIsRegister;
    }

    public boolean getIsRegister() {
        return this.mIsRegister;
    }

    public void setEmail(String aEmail) {
        this.mEmail = aEmail;
    }

    public String getEmail() {
        return this.mEmail;
    }

    public void setIsTemporaryGuest(boolean aIsTemporaryGuest) {
        this.mIsTemporaryGuest = aIsTemporaryGuest;
    }

    public boolean isTemporaryGuest() {
        return this.mIsTemporaryGuest;
    }

    public void setWalletBalance(int aWalletBalance) {
        this.mWalletBalance = aWalletBalance;
    }

    public int getWalletBalance() {
        return this.mWalletBalance;
    }

    public SMember(Parcel in) {
        // The array lengths must equal those written by writeToParcel (2 longs, 6 strings, 2
        // booleans, 2 ints), since Parcel's typed array readers throw on a length mismatch. Adding
        // a field means growing the matching array on both sides.
        long[] dataLong = new long[2];
        String[] dataStr = new String[6];
        boolean[] dataBool = new boolean[2];
        int[] dataInt = new int[2];
        
        // The four arrays must be read in the write order: longs, strings, booleans, then ints.
        in.readLongArray(dataLong);
        in.readStringArray(dataStr);
        in.readBooleanArray(dataBool);
        in.readIntArray(dataInt);
        
        mId = dataLong[0];
        this.mUsername = dataStr[0];
        this.mFullname = dataStr[1];
        this.mToken = dataStr[2];
        this.mVip = dataInt[0];
        this.mRegisterTime = dataLong[1];
        this.mIsRegister = dataBool[0];
        this.mEmail = dataStr[3];
        this.mIsTemporaryGuest = dataBool[1];
        this.mLoginSource = dataStr[4];
        this.mWalletBalance = dataInt[1];
        this.mImageUrl = dataStr[5];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Index layout: longs are {id, register time}; strings are {username, fullname, token,
        // email, login source, image URL}; booleans are {is register, temporary guest}; ints are
        // {vip, wallet}. The Parcel constructor relies on these exact positions.
        dest.writeLongArray(new long[] {mId, mRegisterTime});
        dest.writeStringArray(new String[] {mUsername, mFullname, mToken,
                mEmail, mLoginSource, mImageUrl});
        dest.writeBooleanArray(new boolean[] {mIsRegister, mIsTemporaryGuest});
        dest.writeIntArray(new int[] {mVip, mWalletBalance});        
    }

    public static final Parcelable.Creator<SMember> CREATOR = new Parcelable.Creator<SMember>() {
        @Override
        public SMember createFromParcel(Parcel source) {
            return new SMember(source);
        }

        @Override
        public SMember[] newArray(int size) {
            return new SMember[size];
        }
    };

    public String getLoginSource() {
        return this.mLoginSource;
    }

    public void setLoginSource(String loginSource) {
        this.mLoginSource = loginSource;
    }

    public String getImageUrl() {
        return this.mImageUrl;
    }

    public void setImageUrl(String aImageUrl) {
        this.mImageUrl = aImageUrl;
    }
    
    public Bitmap getImageBitmap() {
        return null;
    }

    public void setImageBitmap(Bitmap aImageBitmap) {
        return;
    }
}
