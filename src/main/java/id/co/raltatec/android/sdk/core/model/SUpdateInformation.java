/*
 * Gson decodes the version code, description, required flag, file URL, size, checksum and update
 * time from the keys in SerializedName, and a setter can change each value afterwards. Unlike the
 * Parcelable models beside it, this class has no Parcel support, so it cannot be put into a Parcel
 * as it stands. The four platform codes are plain short constants.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/** This class contains update information to be shown to user.
 *
 */
public class SUpdateInformation {
    @SerializedName("version") private int mVersionCode;
    @SerializedName("description") private String mDescription;
    @SerializedName("required") private boolean mRequired;
    /**
     * The URL comes from the JSON key file_path, and mTimestamp below comes from updated, so
     * renaming a field must keep these keys.
     */
    @SerializedName("file_path") private String mUrl;
    @SerializedName("file_size") private long mSize;
    @SerializedName("file_checksum") private String mChecksum;
    @SerializedName("updated") private long mTimestamp;

    public static final short EPlatformAndroid = 1;
    public static final short EPlatformIos = 2;
    public static final short EPlatformBb = 3;
    public static final short EPlatformSymbian = 4;

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int aVersionCode) {
        mVersionCode = aVersionCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean aRequired) {
        mRequired = aRequired;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long aSize) {
        mSize = aSize;
    }

    public void setUrl(String aUrl) {
        mUrl = aUrl;
    }

    public String getChecksum() {
        return mChecksum;
    }

    public void setChecksum(String aChecksum) {
        mChecksum = aChecksum;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long aTimestamp) {
        mTimestamp = aTimestamp;
    }
}
