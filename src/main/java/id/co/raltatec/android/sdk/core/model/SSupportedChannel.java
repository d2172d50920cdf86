package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payment channel filled by Gson from the channel list response. The type is "default" (Google
 * Play), "web" (a page at url) or "native". Ready and index are local, transient state of the
 * icon download (index is the download task id).
 */
public class SSupportedChannel {
    @SerializedName("type")     private String mType;
    @SerializedName("label")    private String mLabel;
    @SerializedName("url")      private String mUrl;
    @SerializedName("icon_url") private String mIconUrl;
    @SerializedName("priority") private int mPriority;

    private transient boolean mReady;
    private transient int mIndex;

    public SSupportedChannel(String aType, String aLabel, String aUrl, String aIconUrl, int aPriority) {
        mType = aType;
        mLabel = aLabel;
        mUrl = aUrl;
        mIconUrl = aIconUrl;
        mPriority = aPriority;
    }

    public String getType() {
        return mType;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public int getPriority() {
        return mPriority;
    }

    public boolean isReady() {
        return mReady;
    }

    public void setReady(boolean aReady) {
        mReady = aReady;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int aIndex) {
        mIndex = aIndex;
    }
}
